package com.bridato.syncdrive.android.ui.permission;

import com.bridato.syncdrive.android.ui.permission.listeners.PermissionsDialogListener;
import com.minonia.mct.ui.adapters.MctSelection;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Remembers the content categories that could not be read because their permission was denied,
 * so the selection and summary screens can list them, and tells the screen's listener the outcome
 * of a permission request.
 */
@Singleton
public class MarshmallowPermissionHelper {
    private final Log log;
    private final Map<String, MctSelection> deniedSelections = new LinkedHashMap<String, MctSelection>();
    private PermissionsDialogListener listener;

    @Inject
    public MarshmallowPermissionHelper(Log log) {
        this.log = log;
    }

    /**
     * Starts a new selection: no category is denied yet.
     */
    public void init() {
        deniedSelections.clear();
    }

    public void addDeniedPermission(String category, MctSelection selection) {
        log.d("MarshmallowPermissionHelper", "addDeniedPermission(%s)", category);
        deniedSelections.put(category, selection);
    }

    /**
     * The denied categories as empty summary rows.
     */
    public List<ItemCategory> getPermissionCategories() {
        List<ItemCategory> categories = new ArrayList<ItemCategory>();
        for (String name : deniedSelections.keySet()) {
            categories.add(new ItemCategory(name, 0, 0, 0, 0L, 0L));
        }
        return categories;
    }

    public Map<String, ItemCategory> getPermissionState() {
        Map<String, ItemCategory> state = new LinkedHashMap<String, ItemCategory>();
        for (ItemCategory category : getPermissionCategories()) {
            state.put(category.getName(), category);
        }
        return state;
    }

    public void setListener(PermissionsDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Called once the permissions the screen asked for are granted.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onAllPermissionsGranted();
        }
    }
}
