/*
 * Resolves view models by asking each registered factory in list order and returning the first
 * non-null model, falling back to NewInstanceFactory, which calls the class's no-argument
 * constructor by reflection.
 */
package com.miretix.app.base;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    public static final AppViewModelFactory INSTANCE = new AppViewModelFactory();
    /**
     * Static and shared by every caller of INSTANCE; list order decides which factory wins when
     * several can build the same class.
     */
    private static final List<ViewModelProvider.Factory> factories = new ArrayList<>();

    @NotNull
    @Override
    public <T extends ViewModel> T create(@NotNull Class<T> modelClass) {
        Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
        Iterator<ViewModelProvider.Factory> factoryIterator = factories.iterator();
        ViewModel model;
        do {
            if (!factoryIterator.hasNext()) {
                // No factory produced a model, so the platform default builds it; a class without
                // a public no-argument constructor fails here.
                return super.create(modelClass);
            }
            ViewModelProvider.Factory factory = factoryIterator.next();
            // A factory that throws stops the search, and the exception reaches the caller instead
            // of trying later factories.
            model = factory.create(modelClass);
        } while (model == null);

        return (T) model;
    }

    private AppViewModelFactory() {
    }
}
