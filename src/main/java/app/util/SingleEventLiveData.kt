/*
 * Wraps each observer added through observe in an ObserverWrapper with a pending flag. setValue
 * raises the flag on every wrapper before dispatching. A wrapper forwards a value only while its
 * flag is up, then clears it, so later deliveries of the same value are dropped. An observer added
 * after setValue starts with the flag down and does not receive the current value.
 */
package app.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

// Delivers each value set with setValue() once to every observer registered at that moment.
class SingleEventLiveData<T> : MutableLiveData<T>() {
    /**
     * The wrappers are kept here so setValue can mark them and removeObserver can map a caller's
     * observer back to its wrapper.
     */
    private val observers = mutableSetOf<ObserverWrapper<T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, onChangeEvent: Observer<in T>) {
        val wrapper = ObserverWrapper(onChangeEvent)
        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(onChangeEvent: Observer<in T>) {
        // The first branch covers a wrapper passed in directly; the scan below finds the wrapper
        // of a plain observer.
        if (observers.remove<Any?>(onChangeEvent)) {
            super.removeObserver(onChangeEvent)
            return
        }
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == onChangeEvent) {
                iterator.remove()
                super.removeObserver(wrapper)
                return
            }
        }
        // This covers observers added without observe, such as through observeForever, which are
        // never wrapped.
        super.removeObserver(onChangeEvent)
    }

    @MainThread
    override fun setValue(value: T?) {
        observers.forEach {
            it.markPending()
        }
        // The marking must come first because super.setValue dispatches synchronously to active
        // observers; inactive ones keep the flag until LiveData delivers to them later.
        super.setValue(value)
    }

    private class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {

        private var pending = false

        override fun onChanged(event: T?) {
            if (pending) {
                pending = false
                observer.onChanged(event)
            }
        }

        fun markPending() {
            pending = true
        }
    }
}
