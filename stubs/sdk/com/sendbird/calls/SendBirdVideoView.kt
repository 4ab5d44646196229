// Stand-in for the unserved calls SDK (com.sendbird.calls), written from its callers in this project:
// the view a call's video is drawn in (the stand-in peer connection draws nothing).
package com.sendbird.calls

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SendBirdVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
