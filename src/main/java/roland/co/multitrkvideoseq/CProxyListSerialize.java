/*
 * Serializable list of original-to-proxy path pairs.
 */
package roland.co.multitrkvideoseq;

import java.io.Serializable;
import java.util.ArrayList;

class CProxyListSerialize implements Serializable {
    public ArrayList<CProxySerialize> m_proxyList = new ArrayList<>();
}
