/*
 * Singleton that stores per-book reader data as JSON through JsonFileCache, taking file locations
 * from the reader provider for a ReadData. Bookmarks and page lists are stored as lists and
 * reading state as one object. Each load reads the same file its matching save writes.
 */
package com.miretix.app.reader.read.utils;

import com.miretix.app.reader.read.model.Note;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.ReadState;

import java.io.File;
import java.util.List;

import app.json.JsonFileCache;
import app.reader.source.ReaderRepository;
import app.reader.source.model.ReadData;

public final class ReadDataStore {
	public static final ReadDataStore INSTANCE = new ReadDataStore();

	private ReadDataStore() {
	}

	/**
	 * All four ints go into the file name, so a change in any of them selects a different cache
	 * file. For example, cacheKey 7, totalCount 120, titleLength 15 and textCount 3000 give
	 * pages/7_120_15_3000.json in the book directory.
	 */
	private final File buildPageFile(ReadData readData, int cacheKey, int totalCount, int titleLength, int textCount) {
		File readerDir = ReaderRepository.instance.getReaderProvider().getBookDir(readData);
		return new File(readerDir, "pages/" + cacheKey + "_" + totalCount + "_" + titleLength + "_" + textCount + ".json");
	}

	public final List<Note> loadMarks(ReadData readData) {
		File marksFile = ReaderRepository.instance.getReaderProvider().getBookmarkFile(readData);
		return JsonFileCache.instance.readObjects(marksFile, Note.Companion.getParser());
	}

	public final List<PageInfo> loadPages(ReadData readData, int cacheKey, int totalCount, int titleLength, int textCount) {
		File pageFile = buildPageFile(readData, cacheKey, totalCount, titleLength, textCount);
		return JsonFileCache.instance.readObjects(pageFile, PageInfo.Companion.getParser());
	}

	/**
	 * Must get the same four ints that loadPages will use, or the saved list lands in another
	 * file.
	 */
	public final void savePages(ReadData readData, int cacheKey, int totalCount, int titleLength,
								int textCount, List<PageInfo> list) {
		File pageFile = buildPageFile(readData, cacheKey, totalCount, titleLength, textCount);
		JsonFileCache.instance.writeList(pageFile, list);
	}

	public final void saveState(ReadData readData, ReadState state) {
		File stateFile = ReaderRepository.instance.getReaderProvider().getBookStateFile(readData);
		JsonFileCache.instance.writeObject(stateFile, state);
	}

	public final void saveMarks(ReadData readData, List<Note> marks) {
		File marksFile = ReaderRepository.instance.getReaderProvider().getBookmarkFile(readData);
		JsonFileCache.instance.writeList(marksFile, marks);
	}

	public final ReadState loadState(ReadData readData) {
		File stateFile = ReaderRepository.instance.getReaderProvider().getBookStateFile(readData);
		return JsonFileCache.instance.readObject(stateFile, ReadState.Companion.getParser());
	}
}
