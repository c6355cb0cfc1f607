/*
 * Shows the results of a local file search as a list or a three-column grid, and lets the user
 * start a search or choose which formats it looks for. Search state and file groups come from the
 * search view model, favourites come from the shared page repository, and the layout mode comes
 * from the settings model. Group and favourite changes rebuild the adapter's rows through
 * refreshFileList. Clicks and menu actions go to the host activity only when it implements
 * FileListView. Every search goes through requestStoragePermission first and records that a search
 * has been made.
 */
package com.miretix.app.litreader.main

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.book.format.BookFormat
import app.file.support.SupportedTypes
import app.files.model.FileGroup
import app.search.files.FileSearchViewModel
import app.reader.source.model.BookFileItem
import app.reader.source.model.ViewMode
import app.cover.viewmodel.CoverSettingsViewModel
import app.cover.viewmodel.PageFileViewModel
import app.reader.store.AppSettings
import com.miretix.app.base.BaseFragment
import com.miretix.app.litreader.main.e.FileItemData
import com.miretix.app.litreader.main.e.FileListAdapter
import com.miretix.reader.R

class LocalFileFragment : BaseFragment(R.layout.fragment_local_file) {

  private val _searchModel: FileSearchViewModel by lazyViewModel("TAG_SEARCH_FILE_MODEL", FileSearchViewModel::class.java)
  private val _sourceModel: CoverSettingsViewModel by lazyViewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel::class.java)
  private val repository = PageFileViewModel.getInstance()
  private var listener: FileListView? = null

  /**
   * Built lazily with activity!!, so the first access must happen while the fragment is attached.
   */
  private val _fileAdapter: FileListAdapter by lazyValue { FileListAdapter(activity!!, true, null) }

  override fun onInitData() {

    // 拦截点击，防止点击穿透到下层视图
    requireView().findViewById<FrameLayout>(R.id.mainLayout)
      .setOnClickListener(NoOpClickListener.INSTANCE)


    // Opening a file and the item menu are forwarded to the host; with no listener they do
    // nothing.
    _fileAdapter.onFileClickListener = { item: BookFileItem -> listener?.setFileOpenListener(item) }
    _fileAdapter.onItemMenuListener = { item ->
      item.fileItem?.let {listener?.setFileSelectState(it,item.isFavorite,false)}
    }

    requireView().findViewById<TextView>(R.id.btnSearchTap)
      .setOnClickListener { applySearch(false)  }
  }

  /**
   * The listener is kept only when the host activity implements FileListView, and it is set before
   * super.onAttach runs.
   */
  override fun onAttach(context: Context) {
    if (context is FileListView) {
      listener = context
    }
    super.onAttach(context)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onInitEvent() {

    // Set before any search starts, so every file the search finds is checked by FileTypeFilter.
    _searchModel.fileFilter = FileTypeFilter
    //根据搜索状态更新加载提示
    _searchModel.searchState.observe(this){
      it?.let {
        // onRefresh fires only while a search runs and no groups have arrived yet, which is the
        // start of a fresh result list.
        if (it.isRunning && _searchModel.currentGroups.isEmpty()) {
          listener?.onRefresh()
        }
        if (it.isRunning) {
          val hint = getString(R.string.search_files)
          _fileAdapter.setLoading(true, hint)
          //滚动到第一个位置
          requireView().findViewById<RecyclerView>(R.id.recycleView)
            .scrollToPosition(0)
        }
        // Finishing clears the loading row and tells the host the selection is over.
        if (it.isFinished) {
          _fileAdapter.setLoading(false, "")
          listener?.onSelectionEnd()
        }
      }
    }
    //文件组变化时刷新列表
    _searchModel.groups.observe(this){
      it?.let {
        // An empty result only swaps the visible views; the adapter keeps its previous rows,
        // hidden behind the empty layout.
        if (it.isEmpty()){
          requireView().findViewById<RecyclerView>(R.id.recycleView).visibility=View.GONE
          requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility= View.VISIBLE
        }else{
          listener?.onSelectionEnd()
          
          requireView().findViewById<RecyclerView>(R.id.recycleView).visibility=View.VISIBLE
         
          requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility=View.GONE
         
          refreshFileList(  )
        }
      }
    }

    //收藏文件变化时刷新列表
    repository.favoritePageInfos.observe(this){
      // Favourite file names decide the favorite flag of each item, so the list is rebuilt when they
      // change.
      it?.let {
        refreshFileList()
      }
    }
    
    //布局模式变化时切换视图
    _sourceModel.layoutModeLiveData.observe(this) {
      it?.let { applyViewMode(it) }
    }

    // A selection signal from the host reruns the search with awakenSignal set to true.
    listener?.selectionSignal?.observe(this){
      applySearch(true)
    }

    listener?.cancelSignal?.observe(this){
      requestStoragePermission{
        // The cancel button passes granted as false, so only a confirmed change starts a search.
        showFilterDialog(true){ granted,changed->if (granted && changed) applySearch(true) 
      }
    }
  }

    // Runs after every observer is registered, so a search started from the lead already has its
    // results observed.
    showScanLead()
   }
 
  /**
   * On first use, shows the lead dialog once, because the shown flag is saved whether the user
   * confirms or cancels. On later launches, it repeats a search only if one was made before, with
   * auto set to the inverse of mainAutoScan.
   */
  private fun showScanLead(){
    if (!AppSettings.mainSearchLeadShow){
      trackEvent("scan_lead_show")
      showDialog(0,R.string.search_lead){
        if(it){
          trackEvent("scan_lead_confirm")
          // Posted so the search starts after the dialog callback returns; isAdded skips it if the
          // fragment has been detached in between.
          post{
            if (isAdded){
              logVerbose("lead to search files")
              applySearch(false)
            }
          }
        }else{
          trackEvent("scan_lead_cancel")
        }
        AppSettings.mainSearchLeadShow=true
      }
    }else{
      if (AppSettings.mainHasSearchFile){
        applySearch(false,!AppSettings.mainAutoScan)
      }
    }
  }

  private fun refreshFileList() {
    // Rows are rebuilt from both sources, so either a group change or a favourite change refreshes
    // the favourite flags.
    val items = buildItems(_searchModel.currentGroups, repository.favoriteFileNames)
    _fileAdapter.updateItems(items)
  }

  /**
   * Flattens groups into one list, with a title row for each directory followed by its files. For
   * example, groups holding 2 and 1 files give 5 rows: title, file, file, title, file.
   */
  private fun buildItems(groups: List<FileGroup>, favorites: List<String>): List<FileItemData> {
    if (groups.isEmpty()) return emptyList()
 
    val result = mutableListOf<FileItemData>()
    val favoriteSet = favorites.toSet()
    groups.forEach {
 
      result += FileItemData.factory.createTitle(it.dir)
      // A file counts as a favourite when its path is in the favourites set; the set avoids
      // scanning the list for each file.
      it.files.forEach { bean ->
 
        result += FileItemData.factory.createFromFile(bean, bean.path in favoriteSet, "", "", "", 0L)
      }
    }
    return result
  }
  
  //根据视图模式切换列表或网格布局
  private fun applyViewMode(mode: ViewMode) {
    // List mode uses the color_bg background and a linear layout; any other mode uses a white
    // background and a three-column grid.
    val layoutManager = if (mode == ViewMode.List) {
      requireView().findViewById<FrameLayout>(R.id.mainLayout)
        .setBackgroundColor(getColorCompat(R.color.color_bg))
      
      LinearLayoutManager(activity!!)
     
     } else {
      requireView().findViewById<FrameLayout>(R.id.mainLayout)
        .setBackgroundColor(getColorCompat(R.color.white))
      GridLayoutManager(activity!!, 3)
    }
    requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager

    // The adapter is attached here, so the RecyclerView shows nothing until the first layout mode
    // is emitted.
    requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = _fileAdapter
  }

  /**
   * checked is mutable because MultiChoiceListener flips it while the dialog is open.
   */
  class FileItem(val name:String,val type:BookFormat,var checked:Boolean)

  //文件类型过滤对话框
  private fun showFilterDialog(applySetting:Boolean,action:(granted:Boolean,changed:Boolean)->Unit){
    /**
     * The dialog offers every default type, pre-checking those already in coverTypes.
     */
    val formats= SupportedTypes.FACTORY.default.types
    val selected = _sourceModel.coverTypes
    val items= formats.map { FileItem(it.label,it,selected.contains(it)) }

    /**
     * Becomes true on any toggle, even one that is undone, so confirming then saves the current
     * selection.
     */
    var changed=false
    AlertDialog.Builder(activity!!).apply {
      setCancelable(true)
      setTitle(R.string.search_filter_title)
      setMultiChoiceItems(items.map { it.name }.toTypedArray(),items.map { it.checked }.toBooleanArray(),MultiChoiceListener(items){
        changed=true
      })
      setPositiveButton(R.string.confirm){di,_->
        if(changed){
          val enabled=items.filter { it.checked }.map { it.type }
          // With nothing checked, the saved types stay as they were and the callback is not
          // called.
          if (enabled.isNullOrEmpty()){
            //提示，需要选择一个过滤文件的类型
            showToast(R.string.toast_empty_filter)
            return@setPositiveButton
          }
          trackEvent("filter_change_settings")
          
          _sourceModel.coverTypes =enabled
          action(true,true)
        }else{
          action(true,false)
        }
        di.dismiss()
      }
      // A cancel button is added only when applySetting is true; cancelling reports (false,
      // false).
      if (applySetting){
        setNegativeButton(R.string.cancel,CancelClickListener(action))
      }
    }.show()
  }

  /**
   * Hides the lead layout and starts a search with the saved types. It also sets
   * mainHasSearchFile, so showScanLead repeats the search on later launches.
   */
  private fun applySearch(awakenSignal:Boolean,auto:Boolean = false) {
    requestStoragePermission {
      val layout=requireView().findViewById<FrameLayout>(R.id.leadSearchLayout)
      layout.visibility=View.GONE 
   
      _searchModel.startSearch(_sourceModel.coverTypes,awakenSignal,auto)
      AppSettings.mainHasSearchFile=true
    }
  }

}
