// Stand-in for the maker's avatar loader app.avatar.image.loader (not served by any registry): only the members the app calls.
package app.avatar.image.loader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import agency.tango.android.avatarview.views.AvatarView;

/** Аватар: картинка по адресу, а без неё кружок с первой буквой имени */
public class AvatarImageLoader {

    public void loadImage(AvatarView avatarView, String url, String name) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(avatarView).clear(avatarView);
            avatarView.setImageDrawable(new Placeholder(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase()));
        } else {
            Glide.with(avatarView).load(url).circleCrop().into(avatarView);
        }
    }

    private static class Placeholder extends Drawable {
        private final String letter;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        Placeholder(String letter) {
            this.letter = letter;
            circle.setColor(Color.rgb(0x43, 0xA0, 0x47));
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, circle);
            text.setTextSize(b.height() / 2f);
            canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
