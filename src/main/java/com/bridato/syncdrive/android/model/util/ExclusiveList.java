/*
 * Singly linked list that holds each object at most once, compared by reference, with new items
 * pushed at the head. Removing an item both unlinks it and flags it as removed. Walking from any
 * Item through getNextAvailable skips flagged items, so size and get count only live items, in
 * order from the head.
 */
package com.bridato.syncdrive.android.model.util;

public class ExclusiveList<T>
{
    private Item head;
    
    public ExclusiveList() {
        super();
        this.head = null;
    }
    
    /**
     * Returns the live item nearest the head, or null when the list is empty.
     */
    public final Item getFirstAvailable() {
        for (Item next = this.head; next != null; next = next.next) {
            if (!next.removed) {
                return next;
            }
        }
        return null;
    }
    
    /**
     * Returns null and adds nothing when the same reference is already present. Two equal but
     * distinct strings are both kept, because the check uses ==. Otherwise the new item becomes
     * the head, so get(0) then returns it.
     */
    public final Item add(final T t) {
        for (Item next = this.head; next != null; next = next.next) {
            if (!next.removed && next.value == t) {
                return null;
            }
        }
        return this.head = new Item(this, this.head, t);
    }
    
    public final boolean remove(final T t) {
        Item item = null;
        Item next = this.head;
        Item previous;
        while (true) {
            // previous trails item by one step, so a match can be unlinked from the item before
            // it, or from head when the match is first.
            previous = item;
            item = next;
            if (item == null) {
                break;
            }
            if (!item.removed && item.value == t) {
                // Flag the item so that holders of it skip it, then unlink it
                item.removed = true;
                if (previous != null) {
                    previous.next = item.next;
                    break;
                }
                this.head = item.next;
                break;
            }
            else {
                next = item.next;
            }
        }
        // item is null only when the loop ran past the end, so the result is true exactly when a
        // match was removed.
        return item != null;
    }
    
    /**
     * Walks the whole list on every call, so the time it takes grows with the number of items.
     */
    public final int size() {
        int count = 0;
        for (Item item = getFirstAvailable(); item != null; item = item.getNextAvailable()) {
            count++;
        }
        return count;
    }

    /**
     * The index-th item that is not removed, counted from the head.
     */
    @SuppressWarnings("unchecked")
    public final T get(int index) {
        Item item = getFirstAvailable();
        // Example: after add(a) and then add(b), get(0) is b and get(1) is a, while get(2) throws.
        for (int i = 0; i < index && item != null; i++) {
            item = item.getNextAvailable();
        }
        if (item == null) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return (T) item.value;
    }

    public class Item
    {
        private final ExclusiveList owner;
        Object value;
        Item next;
        boolean removed;
        
        private Item(final ExclusiveList owner, final Item next, final Object value) {
            super();
            this.owner = owner;
            this.next = next;
            this.value = value;
            this.removed = false;
        }
        
        public final Item getNextAvailable() {
            Item next = this;
            do {
                next = next.next;
                if (next == null) {
                    return null;
                }
            } while (next.removed);
            return next;
        }
        
        public final Object getValue() {
            return this.value;
        }
    }
}
