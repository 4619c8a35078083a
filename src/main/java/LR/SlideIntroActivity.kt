package LR

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welrolix.LifeReminders.R

/**
 * A host of intro slides: a pager of [WelcomeSlide]s with back and next buttons. Next on the last
 * slide closes the host; while navigation is blocked the user stays on the current slide.
 */
open class SlideIntroActivity : AppCompatActivity() {
    private val slides = ArrayList<WelcomeSlide>()
    private lateinit var pager: ViewPager
    private var navigationBlocked = false

    private val adapter = object : PagerAdapter() {
        override fun getCount() = slides.size
        // instantiateItem returns the slide's view itself as the page key, so an identity check
        // matches a page to its view.
        override fun isViewFromObject(view: View, item: Any) = view === item
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            slides[position].createView(container).also { container.addView(it) }
        // Undoes the addView done in instantiateItem.
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.slide_intro)
        pager = findViewById(R.id.slidePager)
        pager.adapter = adapter
        findViewById<Button>(R.id.btnSlideNext).setOnClickListener { nextSlide() }
        findViewById<Button>(R.id.btnSlideBack).setOnClickListener { previousSlide() }
        // A blocked swipe is taken back.
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The last page accepted. It starts at 0, the pager's first page.
            private var shown = 0
            override fun onPageSelected(position: Int) {
                // While blocked, only forward moves are undone; going back is allowed. Setting
                // currentItem re-enters here with position equal to shown, which is then accepted.
                if (navigationBlocked && position > shown) pager.currentItem = shown else shown = position
            }
        })
    }

    fun addSlide(slide: WelcomeSlide?) {
        // A null slide is ignored.
        slides.add(slide ?: return)
        adapter.notifyDataSetChanged()
    }

    fun getSlide(position: Int): WelcomeSlide = slides[position]

    /**
     * Needs pager, so it works only after onCreate has run; earlier, the lateinit read throws.
     */
    fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) = pager.addOnPageChangeListener(listener)

    /** Goes on to the next slide; after the last one the host closes. */
    fun nextSlide() {
        if (navigationBlocked) return
        if (pager.currentItem + 1 < slides.size) pager.currentItem = pager.currentItem + 1 else finish()
    }

    private fun previousSlide() {
        // Unlike nextSlide, this ignores navigationBlocked, so the user can always step back.
        if (pager.currentItem > 0) pager.currentItem = pager.currentItem - 1
    }

    fun setNavigationBlocked(blocked: Boolean) {
        navigationBlocked = blocked
    }

    /** Mode 1: the back key goes to the previous slide, and leaves from the first. Mode 0: it leaves. */
    fun setBackButtonMode(mode: Int) {
        // Each call adds another callback, and the latest enabled one handles back first. In mode
        // 0 the callback is disabled, so the default back handling closes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(mode == 1) {
            override fun handleOnBackPressed() {
                if (pager.currentItem > 0) previousSlide() else finish()
            }
        })
    }
}
