// Stand-in for the GuideView library's dismiss type (not served): only the member the app calls.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    outside
}
