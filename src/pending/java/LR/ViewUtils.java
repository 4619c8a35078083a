/*
 * Static view helpers: resolve a theme color attribute, tint an ImageView's drawable, check
 * whether a package is installed and enabled, show or hide a toolbar and its container, and build
 * a rounded-corner bitmap transformation whose radius comes from a dimension resource.
 */
package LR;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public abstract class ViewUtils {

    public static int resolveThemeColor(Context ctx, int attrId) {
        TypedValue value = new TypedValue();
        // resolveRefs is true; an attribute pointing at a resource loads the color from it,
        // otherwise the raw data is the color, and an unresolved attribute yields Color.BLACK.
        if (ctx.getTheme().resolveAttribute(attrId, value, true))
            return value.resourceId != 0 ? ColorResources.getColor(ctx, value.resourceId) : value.data;
        else
            return Color.BLACK;
    }

    public static void tintImage(ImageView image, int color) {
        if (image == null || image.getDrawable() == null)
            return;
        Drawable drawable = image.getDrawable();
        drawable = DrawableTint.wrap(drawable).mutate();
        DrawableTint.setTint(drawable, color);
        image.invalidate();
    }

    public static boolean isAppEnabled(String packageName, Context context) {
        try {
            // A package that is not installed yields false rather than an exception.
            return context.getPackageManager().getApplicationInfo(packageName, 128).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ImageTransformation createRoundedTransformation(final Context context, final int marginResId) {
        // The pixel size read from marginResId becomes the radius argument; the margin argument is
        // 0.
        final int margin = context.getResources().getDimensionPixelOffset(marginResId);
        return new RoundedCornersTransformation(margin, 0);
    }

    public static void setToolbarVisible(View view, boolean visible) {
        // The toolbar view must exist, since its result is used without a null check; the
        // container is optional.
        view.findViewById(ViewIds.image_stream_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
        View bar = view.findViewById(ViewIds.image_stream_toolbar_container);
        if (bar != null)
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static class RoundedCornersTransformation implements ImageTransformation {

        public final int radius;
        public final int margin;

        /**
         * @param radius corner radius (pixels)
         * @param margin desired margin (pixels)
         */
        public RoundedCornersTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public String key() {
            // Encodes both numbers, e.g. radius 12 and margin 0 give rounded-12-0, so different
            // settings get different keys.
            return String.format(Locale.US, "rounded-%s-%s", radius, margin);
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The CLAMP shader paints the source pixels, so the rounded rect is filled with the
            // image itself.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            // Inset by margin on each side, e.g. a 100x80 source with margin 4 draws from (4,4) to
            // (96,76).
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // createBitmap always returns a new bitmap here, so the source is recycled and the
            // caller must not use it afterwards.
            if (source != output)
                source.recycle();

            return output;
        }
    }
}
