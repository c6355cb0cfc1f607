/*
 * Loads a book file off the main thread and publishes the result as live data. loadBook uses
 * setValue, so it must run on the main thread. It skips the request if a load is running or the
 * same path is already loaded, marks the state Running and posts load to a background thread. load
 * reads the metadata, builds the model, the hyphenation and the sections, then posts the BookData
 * and the Success state back to the main thread together. Any failure sets Failure and is logged.
 */
package com.miretix.app.reader.ebook.pageinfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.util.TaskState;
import app.reader.source.model.ReadData;

import com.miretix.app.reader.ebook.config.AppSystemInfo;
import com.miretix.app.reader.ebook.cover.PageInfoLoader;
import com.miretix.app.reader.ebook.data.BookData;
import com.miretix.app.reader.read.model.Section;

import java.io.File;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.text.hyphenation.ZLTextHyphenator;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class BookLoadViewModel extends ViewModel implements Loggable {
  /**
   * Last book that loaded successfully; loadBook also uses it to skip reloading the same file.
   */
  private final MutableLiveData<BookData> bookData = new MutableLiveData<>();
  private final MutableLiveData<TaskState> loadState = new MutableLiveData<>();

  public final LiveData<BookData> getBookData() {
    return this.bookData;
  }

  public final LiveData<TaskState> getLoadState() {
    return this.loadState;
  }

  private void load(ReadData readData, String filePath) {
    this.logInfo("load book: " + filePath);

    try {
      ZLFile file = ZLFile.createFileByPath(filePath);
      // Book record for this path with id -1, filled from the file by readMetainfo below.
      Book book = new Book(-1L, filePath, null, null, null);
      FormatPlugin plugin = PluginCollection.Instance(AppSystemInfo.INSTANCE).getPlugin(file);
      // With no plugin for this file, throw so the catch block reports Failure.
      if(plugin == null) {
        throw new NullPointerException();
      }
      plugin.readMetainfo(book);

      String lang = book.getLanguage();
      if(lang == null) {
        lang = "";
      }

      this.logInfo("lang: " + lang + " encode: " + book.getEncoding());
      // 从右到左书写的语言
      boolean isRightToLeft = lang.length() > 0;
      // Prefix match also covers region variants: "ar-EG" or "fa" gives true, while "en" or an
      // empty string gives false.
      isRightToLeft = isRightToLeft && (lang.startsWith("ar") || lang.startsWith("ps") || lang.startsWith("fa") || lang.startsWith("iw") || lang.startsWith("he"));
      BookModel model = BookModel.createModel(book, plugin);
      if(model == null) {
        throw new NullPointerException();
      }

      ZLTextModel textModel = model.getTextModel();
      if(textModel == null) {
        throw new NullPointerException();
      }

      this.logInfo("model created");
      ZLTextHyphenator hyphenator = ZLTextHyphenator.Instance();
      // Hyphenation uses the language stored on the model's book, not the defaulted lang string.
      hyphenator.load(model.Book.getLanguage());
      List<Section> sections = PageInfoLoader.instance.splitSections(textModel);
      String name = model.Book.getTitle();
      String title = name;
      if(name == null) {
        title = "";
      }

      // Fall back to the file name when the title is missing or empty, so "/books/a.epub" gives
      // "a.epub".
      if(title.length() == 0) {
        title = (new File(filePath)).getName();
      }

      BookData loadedBook = new BookData(filePath, readData, title, model, textModel, isRightToLeft, sections);
      this.logInfo("load book model success");

      // Both values are set in one main-thread task, bookData first, so observers of Success find
      // the book already set.
      AppExecutors.INSTANCE.postToMain(() -> {
        this.bookData.setValue(loadedBook);
        this.loadState.setValue(TaskState.Success);
        return Unit.INSTANCE;
      });
    } catch (Throwable e) {
      // postValue because this runs on the background thread; bookData keeps its previous value.
      this.loadState.postValue(TaskState.Failure);
      this.logException(e);
    }
  }

  public final void loadBook(ReadData readData) {
    String filePath = readData.getFile();
    TaskState state = this.loadState.getValue();
    // While a load is running, a second call is ignored, not queued.
    if(state != null && state.isRunning()) {
      this.logInfo("load book running!!");
      return;
    }

    BookData loadedData = this.bookData.getValue();
    // Only the path is compared, so a different ReadData for the same file keeps the loaded book.
    if(loadedData != null && Objects.equals(loadedData.getFilePath(), filePath)) {
      this.logInfo("book has loaded!!");
      return;
    }

    // An empty path or a missing file fails at once, without starting a background task.
    if(filePath.length() != 0 && new File(filePath).exists()) {
      this.loadState.setValue(TaskState.Running);

      BackgroundThread.INSTANCE.post(() -> {
        load(readData, filePath);
        return Unit.INSTANCE;
      });
      return;
    }

    this.logInfo("file is not exist: " + filePath);
    this.loadState.setValue(TaskState.Failure);
  }

  @Override
  public String getTAG() {
    return "load-book";
  }

  @Override
  public boolean getLOG_DEBUG() {
    return Loggable.LoggableDefaults.getLOG_DEBUG(this);
  }

  public void logInfo(String text) {
    Loggable.LoggableDefaults.logInfo(this, text);
  }

  public void logDebug(String tag, String text) {
    Loggable.LoggableDefaults.logDebug(this, tag, text);
  }

  public void logDebug(String tag, String text, Throwable e) {
    Loggable.LoggableDefaults.logDebug(this, tag, text, e);
  }

  public void logError(String tag, String text) {
    Loggable.LoggableDefaults.logError(this, tag, text);
  }

  public void logError(String tag, String text, Throwable e) {
    Loggable.LoggableDefaults.logError(this, tag, text, e);
  }

  public void logInfo(String tag, String text) {
    Loggable.LoggableDefaults.logInfo(this, tag, text);
  }

  public void logException(Throwable e) {
    Loggable.LoggableDefaults.logException(this, e);
  }
}
