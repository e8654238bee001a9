// Stand-in for the GuideView library's message gravity (not served): only the member the app calls.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
