// Stands in for the rich-text library (zhou.widget.RichText), which no registry serves: a TextView showing simple HTML.
package zhou.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class RichText extends TextView {

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String text) {
        setText(text == null ? null : Html.fromHtml(text));
    }
}
