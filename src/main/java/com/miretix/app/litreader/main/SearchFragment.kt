/*
 * Provides a search screen that filters the current shelf tab's files by the typed text and shows
 * the matches in a list, or an empty layout when nothing matches. Each text change updates the
 * hint, search icon and close button, then rebuilds the list through performSearch and
 * filterItems. The tab held by sourceModel picks the file source: searchModel's groups, or the
 * repository's recent or favorite lists. Result clicks are forwarded to the host activity when it
 * implements FileListView, and back press hides the keyboard before navigating up.
 */
package com.miretix.app.litreader.main

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miretix.app.base.BaseActivity
import com.miretix.app.base.BaseFragment
import app.book.format.FileDetail
import com.miretix.app.litreader.main.e.FileItemData
import com.miretix.app.litreader.main.e.FileListAdapter
import app.search.files.FileSearchViewModel
import app.cover.viewmodel.CoverSettingsViewModel
import app.cover.viewmodel.PageFileViewModel
import app.reader.source.model.ShelfTab
import com.miretix.reader.R
import java.util.Locale

class SearchFragment : BaseFragment(R.layout.fragment_search_main) {
    private val searchModel: FileSearchViewModel by lazyViewModel("TAG_SEARCH_FILE_MODEL", FileSearchViewModel::class.java)
    private val sourceModel: CoverSettingsViewModel by lazyViewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel::class.java)
    private val repository: PageFileViewModel = PageFileViewModel.getInstance()
    /**
     * Created lazily because it needs the attached activity and Glide.with(this); the first access
     * is in onInitData, after the view exists.
     */
    private val adapter by lazy {
        FileListAdapter(activity!!, false, Glide.with(this))
    }
    /**
     * Stays null when the host does not implement FileListView, and result clicks are then dropped
     * by the safe call.
     */
    private var listener: FileListView? = null

    override fun onInitData() {
        val emptyView = requireView().findViewById<LinearLayout>(R.id.mainLayout)
        // Setting even an empty listener makes the root layout clickable, so taps on blank areas
        // are consumed here.
        emptyView.setOnClickListener(EmptyClickListener.instance)
        val editText = requireView().findViewById<EditText>(R.id.searchText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // An empty query shows the hint and search icon and hides the close button; any
                // text reverses all three.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.textHint).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.imgSearch).visibility = View.VISIBLE
                        requireView().findViewById<FrameLayout>(R.id.btnClose).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.textHint).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.btnClose).visibility = View.VISIBLE
                    }
                    // Runs on every change, including a clear, so an empty field lists every file
                    // of the tab.
                    performSearch(s.toString())
                }

            })
        }
        // Clearing the text fires onTextChanged, which restores the hint and reloads the full
        // list.
        requireView().findViewById<FrameLayout>(R.id.btnClose).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchText).setText("")
        }
        adapter.setOnFileClickListener {
            this.listener?.setFileOpenListener(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        bindEditText(editText)
        // TextView.setText notifies text watchers even when the text was already empty, so the
        // hint state and the unfiltered list are built before the user types.
        requireView().findViewById<EditText>(R.id.searchText).setText("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        // Only a host implementing FileListView receives file-open events.
        if (context is FileListView) {
            listener = context
        }
        super.onAttach(context)
    }

    override fun onInitEvent() {
        // Null tab values are ignored; otherwise the search hint follows the tab's searchHintRes.
        sourceModel.sourceLiveData.observe(this, Observer<ShelfTab?> { state ->
            if (state == null) {
                return@Observer
            }
            requireView().findViewById<TextView>(R.id.textHint).setText(state.searchHintRes)
        })
        val dispatcher: OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // Registered with this fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed.
        dispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as BaseActivity).hideKeyboard()
                Navigation.findNavController(requireView().findViewById<LinearLayout>(R.id.mainLayout)).navigateUp()
            }
        })
    }

    /**
     * Replaces the adapter's items and then refreshes it, and swaps the list for the empty layout
     * when there are no matches.
     */
    private fun performSearch(txt: String) {
        val items = filterItems(txt)
        adapter.updateItems(items)
        adapter.refresh()
        if (items.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
        }
    }

    private fun filterItems(query: String): List<FileItemData> {
        val source = sourceModel.source
        // Every tab other than Recents and Favorite searches the flattened groups from
        // searchModel.
        val result: MutableList<FileItemData> = if (source != ShelfTab.Recents && source != ShelfTab.Favorite) {
            val rawList = this.groupedFiles()
            val filtered = rawList.filter {
                // Both sides are lowercased with the default locale, so the query "Mob" matches a
                // file named "moby.epub".
                query.isEmpty() || it.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
            }
            filtered.map { FileItemData.factory.createFromFile(it, false, "", "", "", 0L) }.toMutableList()
        } else when (source) {
            ShelfTab.Recents -> {
                val rawList = repository.recentList
                val filtered = rawList.filter {
                    if (query.isEmpty()) return@filter true
                    // Items without a title are matched by their file name, so a recent entry with
                    // an empty title and detail name "notes.txt" matches "NOTES".
                    val title = if (it.title.isEmpty()) {
                        it.detail.name
                    } else {
                        it.title
                    }
                    title.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                }
                filtered.map { it -> FileItemData.factory.createFromItem(it, false) }.toMutableList()
            }

            // Uses the same title fallback and matching rule as Recents, applied to the favorite
            // list.
            ShelfTab.Favorite -> {
                val rawList = repository.favoriteList
                val filtered = rawList.filter {
                    if (query.isEmpty()) return@filter true
                    val title = if (it.title.isEmpty()) {
                        it.detail.name
                    } else {
                        it.title
                    }
                    title.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                }
                filtered.map { FileItemData.factory.createFromItem(it, false) }.toMutableList()
            }

            else -> {
                // The message carries the tab value that reached this branch.
                throw Exception("other source: $source")
            }
        }
        return result
    }

    private fun groupedFiles(): List<FileDetail> {
        // Returns an empty list while the groups LiveData holds no value, and the search then
        // shows the empty layout.
        val list = searchModel.groups.value ?: return emptyList()
        val files = mutableListOf<FileDetail>()
        // Appends the files group by group, so results keep the group order and, within each
        // group, the file order.
        for (group in list) {
            files.addAll(group.files)
        }
        return files
    }

    /**
     * Shared single instance whose onClick does nothing; attaching it only marks a view as
     * clickable.
     */
    class EmptyClickListener : View.OnClickListener {
        companion object {
            val instance: EmptyClickListener = EmptyClickListener()
        }

        override fun onClick(v: View) {
        }
    }
}
