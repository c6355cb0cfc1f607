/*
 * Recursively turns a TOC node into a Chapter pointing at the section that contains the node's
 * paragraph and at that section's first page, converting all subtrees the same way. It writes into
 * the caller's titles array, storing each node's text under its section index.
 */
package com.miretix.app.reader.ebook.pageinfo;

import android.util.SparseArray;

import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Section;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;

/**
 * Maps a TOC entry and its subtrees to chapters, recording each section's title.
 */
final class TocEntryMapper extends Lambda<Chapter> implements Function1<TOCTree, Chapter> {
    final List sections;
    final List pageInfos;
    final SparseArray titles;

    TocEntryMapper(List sections, List pageInfos, SparseArray sparseArray) {
        super(1);
        this.sections = sections;
        this.pageInfos = pageInfos;
        this.titles = sparseArray;
    }

    @Override
    public final Chapter invoke(TOCTree tree) {
        Intrinsics.checkParameterIsNotNull(tree, "tree");
        // The node's reference is read without a null check.
        int paragraphIndex = tree.getReference().ParagraphIndex;

        Object object = null;
        // Takes the first section whose contains check passes for the paragraph, falling back to
        // the first section when none does. The caller guarantees sections is non-empty.
        for (final Object s : sections) {
            if (((Section) s).contains(paragraphIndex)) {
                object = s;
                break;
            }
        }

        Section section = (Section) object;
        if (section == null) {
            section = (Section) this.sections.get(0);
        }
        Object next = null;
        // Takes the first page whose section index matches. For example, a paragraph inside
        // section 3 maps to the earliest page with section index 3, with the first page of the
        // book as the fallback.
        for (final Object s : pageInfos) {
            if (((PageInfo) s).getSectionIndex() == section.getSectionIndex()) {
                next = s;
                break;
            }
        }

        PageInfo pageInfo = (PageInfo) next;
        if (pageInfo == null) {
            pageInfo = (PageInfo) this.pageInfos.get(0);
        }
        Iterable subtrees = tree.subtrees();
        Collection children = new ArrayList(CollectionsKt.collectionSizeOrDefault(subtrees, 10));
        Iterator iterator = subtrees.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            TOCTree subtree = (TOCTree) iterator.next();
            Intrinsics.checkExpressionValueIsNotNull(subtree, "it");
            // Children are converted before this node's title is stored. If a child has the same
            // section index, the parent's put comes later and overwrites the child's title.
            Chapter child = invoke(subtree);
            children.add(child);
        }
        this.titles.put(section.getSectionIndex(), tree.getText());
        String text = tree.getText();
        Intrinsics.checkExpressionValueIsNotNull(text, "tree.text");
        return new Chapter(text, pageInfo, section, (List) children);
    }
}
