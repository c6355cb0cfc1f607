/*
 * Search screen over the shelf. Each edit of the search text lowercases the query, filters the
 * shelf list from the activity-scoped ShelfViewModel by display name, and shows the matches in a
 * three-column grid, or an empty layout when there are none. The host activity supplies book info
 * for store entries if it implements BookFinder, and receives item clicks if it implements
 * BookCallback. onAttach picks up both before the view is set up. Back press hides the keyboard
 * and pops the navigation stack.
 */
package com.miretix.android.bookshop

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
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miretix.android.bookshop.adapter.BookShelfAdapter
import com.miretix.android.bookshop.base.BookshelfItem
import com.miretix.android.bookshop.detail.ShelfViewModel
import com.miretix.app.base.BaseActivity
import com.miretix.app.base.BaseFragment
import com.miretix.reader.R
import java.util.Locale

class ShelfSearchFragment : BaseFragment(R.layout.fragment_search_shelf) {
    /**
     * Keyed and scoped to the activity, so any fragment of the same activity that asks for this
     * key gets the same shelf instance.
     */
    private val shelfModel by lazy { ViewModelProvider(requireActivity(), ShelfViewModel.getSharedFactory()).get("MODEL_BOOK_SHELF", ShelfViewModel::class.java) }

    /**
     * Glide is bound to this fragment, so image loads follow the fragment's lifecycle.
     */
    private val bookAdapter by lazyValue {
        BookShelfAdapter(requireActivity(), Glide.with(this), false)
    }

    /**
     * Stays null when the host is not a BookFinder. Store entries then carry null book info.
     */
    private var bookInfoProvider: BookFinder? = null
    private var shelfListener: BookCallback? = null

    private fun filterBooks(key: String) {
        val keyName = key.lowercase(Locale.getDefault())
        // Both sides are lowercased for a case-insensitive substring match. For example, "Sea"
        // matches "The Sea Wolf". An empty query matches every item, because contains("") is true.
        val bookList = shelfModel
            .getShelfList()
            .filter { item -> item.displayName.lowercase(Locale.getDefault()).contains(keyName) }
            .map { item -> BookShelfAdapter.ShelfEntry(item, (item as? BookshelfItem.StoreItem)?.run { bookInfoProvider?.findBook(bookId) }) }

        bookAdapter.setItems(bookList)
        // Redraws the whole grid on every keystroke.
        bookAdapter.notifyDataSetChanged()

        if (bookList.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycleView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
        }
    }

    override fun onInitData() {
        // Giving the layout a listener makes it clickable, so taps on its background stop there
        // instead of reaching views behind it.
        requireView().findViewById<LinearLayout>(R.id.mainLayout).setOnClickListener(NoOpClickListener)

        requireView().findViewById<EditText>(R.id.searchText).addTextChangedListener(object :
            TextWatcher {
            // Runs on every edit, including programmatic setText(""). The hint and search icon
            // show only while the field is empty, and the close button only while it has text.
            override fun onTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
                if (sequence.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.textHint).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.imgSearch).visibility = View.VISIBLE
                    requireView().findViewById<FrameLayout>(R.id.btnClose).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.textHint).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.imgSearch).visibility = View.GONE
                    requireView().findViewById<FrameLayout>(R.id.btnClose).visibility = View.VISIBLE
                }

                filterBooks(sequence.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(sequence: Editable?) {}
        })

        // Clearing the text goes through the watcher, which restores the hint and lists the whole
        // shelf again.
        requireView().findViewById<FrameLayout>(R.id.btnClose).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchText).setText("")
        }

        requireView().findViewById<EditText>(R.id.searchText)
            .let { bindEditText(it) }

        // The watcher is already registered, so this fires onTextChanged once and fills the
        // adapter with the full shelf before the grid is attached.
        requireView().findViewById<EditText>(R.id.searchText)
            .setText("")

        requireView().findViewById<RecyclerView>(R.id.recycleView)
            .layoutManager = GridLayoutManager(activity!!, 3)

        requireView().findViewById<RecyclerView>(R.id.recycleView)
            .adapter = bookAdapter

        // Clicks reach the host only if it implements BookCallback. Otherwise they are dropped.
        bookAdapter.setOnItemClickListener { item -> shelfListener?.onBookSelected(item) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Checks the host for both interfaces. A host can implement either one, both or neither.
     */
    override fun onAttach(context: Context) {
        if (context is BookFinder) {
            bookInfoProvider = context
        }
        if (context is BookCallback) {
            shelfListener = context
        }

        super.onAttach(context)
    }

    override fun onInitEvent() {
        // Tied to this fragment's lifecycle, so the callback handles back only while the fragment
        // is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                hideKeyboard()
                Navigation.findNavController(requireView().findViewById<LinearLayout>(R.id.mainLayout)).popBackStack()
            }
        })
    }

    /**
     * Does nothing unless the activity is a BaseActivity.
     */
    private fun hideKeyboard() {
        (activity as? BaseActivity)?.hideKeyboard()
    }

    // Consumes clicks on the background layout.
    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(view: View?) {}
    }
}
