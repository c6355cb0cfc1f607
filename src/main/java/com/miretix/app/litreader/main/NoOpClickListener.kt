package com.miretix.app.litreader.main

import android.view.View

//拦截点击，防止点击穿透到下层视图
internal object NoOpClickListener : View.OnClickListener {
  /**
   * The empty body consumes the click so it never reaches the views underneath.
   */
  override fun onClick(v: View?) {}
}
