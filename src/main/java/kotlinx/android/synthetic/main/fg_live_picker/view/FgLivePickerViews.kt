@file:JvmName("FgLivePickerViews")

package kotlinx.android.synthetic.main.fg_live_picker.view

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.quamevan.player.discovery.R

// The views of layout fg_live_picker as Kotlin Android Extensions would give them on a View (no
// Gradle plugin here): each one looked up in that view.

val View.live_channel_loading: View
    get() = findViewById(R.id.live_channel_loading)

val View.tv_sources_channel_pages: ViewPager
    get() = findViewById(R.id.tv_sources_channel_pages)

val View.tv_sources_channels: TabLayout
    get() = findViewById(R.id.tv_sources_channels)

val View.live_picker_close: View
    get() = findViewById(R.id.live_picker_close)
