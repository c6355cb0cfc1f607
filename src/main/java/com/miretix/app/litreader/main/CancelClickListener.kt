/*
 * Reports neither an applied setting nor a change to the callback when the negative button is
 * pressed, then dismisses the dialog.
 */
package com.miretix.app.litreader.main

import android.content.DialogInterface

//来自这个fragment的取消点击监听器,函数参数包含应用和改变的布尔内容参数
class CancelClickListener(private val onCancel:(applySetting:Boolean,changed:Boolean)->Unit):DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    onCancel(false,false)
    dialog?.dismiss()
  }
}
