// Stand-in for the WebView-to-PDF library (not served here), under the names that the app calls.
package c.c.b.b;

import android.app.Activity;
import android.webkit.WebView;

import c.f.b_2;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;

/** Writes a one-page PDF that names the WebView's page: its title, where it has one, and URL. */
public class a_2 {

    public static void f(Activity activity, WebView webView, File folder, String fileName, b_2 callback) {
        File out = new File(folder, fileName);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(18);
                content.newLineAtOffset(50, page.getMediaBox().getHeight() - 60);
                if (webView.getTitle() != null) {
                    content.showText(webView.getTitle());
                    content.newLine();
                }
                content.showText(String.valueOf(webView.getUrl()));
                content.endText();
            }
            document.save(out);
        } catch (Exception e) {
            callback.b();
            return;
        }
        callback.a(out.getPath());
    }
}
