/*
 * Copies each checkbox toggle into the item at the same index as the dialog's label array, then
 * notifies the caller that the selection changed.
 */
package com.miretix.app.litreader.main

import android.content.DialogInterface

//来自这个fragment的多元素对话框点击监听器,函数参数(内容列表，点击触发函数)
class MultiChoiceListener(private val items:List<LocalFileFragment.FileItem>, private val onChanged:()->Unit):DialogInterface.OnMultiChoiceClickListener{
  override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
    items?.get(which)?.checked=isChecked
    onChanged?.invoke()
  }
}
