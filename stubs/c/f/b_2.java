// Stand-in for the WebView-to-PDF library's callback (the library is not served here).
package c.f;

/** Told how a PDF save ended: a(path) with the written file, b() when it failed. */
public interface b_2 {

    void a(String path);

    void b();
}
