/*
 * Keeps a slide's content in a Builder and turns it into a view on demand. SlideIntroActivity's
 * pager calls createView for each page it instantiates, so each call inflates a fresh layout from
 * the builder's current values. Texts come from a string or a resource id, and the string wins
 * when both are set.
 */
package LR

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrolix.LifeReminders.R

/** One slide of a [SlideIntroActivity]: title, image, description and an optional button. */
class WelcomeSlide private constructor(private val builder: Builder) {

    fun createView(container: ViewGroup): View {
        // Inflated with attachToRoot false because the pager adapter adds the view to the
        // container itself.
        val view = LayoutInflater.from(container.context).inflate(R.layout.welcome_slide, container, false)
        val context = container.context
        view.setBackgroundColor(ContextCompat.getColor(context, builder.background))
        view.isScrollContainer = builder.scrollable
        view.findViewById<TextView>(R.id.lblSlideTitle).text = builder.title ?: context.getString(builder.titleRes)
        view.findViewById<TextView>(R.id.lblSlideDescription).text = builder.description ?: context.getString(builder.descriptionRes)
        view.findViewById<ImageView>(R.id.imgSlide).setImageResource(builder.image)
        val button = view.findViewById<Button>(R.id.btnSlideAction)
        // The button shows only when buttonText or a nonzero buttonTextRes is set; otherwise it is
        // GONE and takes no space.
        val buttonText = builder.buttonText ?: builder.buttonTextRes.takeIf { it != 0 }?.let { context.getString(it) }
        button.visibility = if (buttonText == null) View.GONE else View.VISIBLE
        button.text = buttonText
        // Without a listener the button gets no click handler.
        builder.buttonClickListener?.let { listener -> button.setOnClickListener { listener(it) } }
        return view
    }

    /**
     * Each setter returns the builder for chaining. build keeps a reference to this builder, not a
     * copy, so later setter calls change the views of slides already built from it.
     */
    class Builder {
        internal var title: String? = null
        internal var titleRes = 0
        internal var image = 0
        internal var description: String? = null
        internal var descriptionRes = 0
        /**
         * background is a color resource id, resolved through ContextCompat each time a view is
         * made.
         */
        internal var background = R.color.white
        internal var scrollable = true
        internal var buttonText: String? = null
        internal var buttonTextRes = 0
        internal var buttonClickListener: ((View) -> Unit)? = null

        fun title(value: String) = apply { title = value }
        fun titleRes(value: Int) = apply { titleRes = value }
        fun image(value: Int) = apply { image = value }
        fun description(value: String) = apply { description = value }
        fun descriptionRes(value: Int) = apply { descriptionRes = value }
        fun background(value: Int) = apply { background = value }
        fun scrollable(value: Boolean) = apply { scrollable = value }
        fun buttonText(value: String) = apply { buttonText = value }
        fun buttonTextRes(value: Int) = apply { buttonTextRes = value }
        fun buttonClickListener(value: (View) -> Unit) = apply { buttonClickListener = value }
        fun build() = WelcomeSlide(this)
    }
}
