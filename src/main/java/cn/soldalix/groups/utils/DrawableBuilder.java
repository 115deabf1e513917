/*
 * Builds a GradientDrawable or StateListDrawable through chained calls and, on apply, sets it as a
 * view's background. A use call picks the drawable kind and must come first. Shape setters act
 * only on a GradientDrawable and addState only on a StateListDrawable, so a call that does not
 * match the current kind does nothing. Setters that take resource ids read them through the
 * Resources captured by attachTo or withContext, so one of those must come before them.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class DrawableBuilder {

    public static class ShapeBuilder {

        private Drawable background;
        private Context context;
        private Resources resources;
        private View view;

        /**
         * Replaces any drawable built so far, so earlier settings are lost.
         */
        public ShapeBuilder useGradientDrawable() {
            background = new GradientDrawable();
            return this;
        }

        public ShapeBuilder useStateListDrawable() {
            background = new StateListDrawable();
            return this;
        }

        public ShapeBuilder setShape2(int shape) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setShape(shape);
            }
            return this;
        }

        /**
         * radius is a dimension resource id, converted to whole pixels by getDimensionPixelOffset.
         */
        public ShapeBuilder setCornerRadius2(int radius) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setCornerRadius(resources.getDimensionPixelOffset(radius));
            }
            return this;
        }

        /**
         * width and height go to setSize as given, with no resource lookup.
         */
        public ShapeBuilder setSize2(int width, int height) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setSize(width, height);
            }
            return this;
        }

        /**
         * A null provider is skipped; otherwise provider.get() is called once, now.
         * StateListDrawable uses the first entry whose states match, so entries added earlier take
         * precedence.
         */
        public ShapeBuilder addState(DrawableProvider provider, int[] states) {
            if (provider == null) {
                return this;
            }
            if (background instanceof StateListDrawable) {
                ((StateListDrawable) background).addState(states, provider.get());
            }
            return this;
        }

        /**
         * color is a colour resource id resolved through the captured Resources.
         */
        public ShapeBuilder setColor2(int color) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(resources.getColor(color));
            }
            return this;
        }

        /**
         * Captures the view with its context and Resources; apply needs this view.
         */
        public ShapeBuilder attachTo(View v) {
            view = v;
            context = view.getContext();
            resources = context.getResources();
            return this;
        }

        /**
         * Sets only the context and Resources, so apply does nothing unless attachTo is also
         * called.
         */
        public ShapeBuilder withContext(Context context) {
            this.context = context;
            resources = this.context.getResources();
            return this;
        }

        public Drawable getDrawable() {
            return background;
        }

        public void apply() {
            if (view == null || background == null) {
                return;
            }
            // Padding is read before the background changes because a new background can change
            // the view's padding; it is set back afterwards.
            int t = view.getPaddingTop();
            int b = view.getPaddingBottom();
            int l = view.getPaddingLeft();
            int r = view.getPaddingRight();
            // Devices at API 16 or lower take the setBackgroundDrawable branch.
            if (Build.VERSION.SDK_INT > 16) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
            // Padding is restored only when at least one side was non-zero.
            if (l != 0 || t != 0 || r != 0 || b != 0) {
                view.setPadding(l, t, r, b);
            }
        }

    }

    /**
     * The same builder under the names some callers use: a rounded rectangle of a colour
     * resource, put on a view. rectangle() (or reset()) starts a new drawable.
     */
    public static class Builder extends ShapeBuilder {

        /**
         * Starts a fresh rectangular GradientDrawable. Call it before colour or radius, since
         * those act only on a GradientDrawable.
         */
        public Builder rectangle() {
            useGradientDrawable();
            setShape2(GradientDrawable.RECTANGLE);
            return this;
        }

        public Builder reset() {
            return rectangle();
        }

        public Builder into(View v) {
            attachTo(v);
            return this;
        }

        public Builder target(View v) {
            return into(v);
        }

        /** color is a colour resource id. */
        public Builder solidColor(int color) {
            setColor2(color);
            return this;
        }

        public Builder color(int color) {
            return solidColor(color);
        }

        /** radius is a dimension resource id. */
        public Builder radius(int radius) {
            setCornerRadius2(radius);
            return this;
        }
    }

    /**
     * Each call returns a new builder with no drawable yet, so rectangle() and a target view still
     * have to be set.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface DrawableProvider {
        Drawable get();
    }

}
