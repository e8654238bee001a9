/*
 * Serializable pair holding an original video path and the path of its proxy video.
 */
package roland.co.multitrkvideoseq;

import java.io.Serializable;

class CProxySerialize implements Serializable {
    String m_orgPath;
    String m_proxyPath;

    public CProxySerialize(String orgPath,String proxyPath)
    {
        m_orgPath = orgPath;
        m_proxyPath = proxyPath;
    }
}
