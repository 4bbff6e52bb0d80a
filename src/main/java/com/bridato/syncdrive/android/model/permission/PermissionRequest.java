/*
 * Holds a permission request: a request code, an optional title and message, and the permission
 * names. It is built either directly or through the nested Builder, which drops duplicate names.
 * It travels between components as a Parcelable, and writeToParcel and the Parcel constructor
 * handle the fields in one fixed order. equals and hashCode both compare the names after sorting a
 * copy, so the order of the names affects neither.
 */
package com.bridato.syncdrive.android.model.permission;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest implements Parcelable {
    /**
     * Android finds this static CREATOR field by name when rebuilding instances from a Parcel; it
     * hands the Parcel to the Parcel constructor below.
     */
    public static final Creator CREATOR = new PermissionRequestCreator();
    private String message;
    private String[] permissions;
    private int requestCode;
    private String title;

    public static class Builder {
        private String message;
        /**
         * Names stay in the order they were first added.
         */
        private List<String> permissions = new ArrayList();
        private int requestCode;
        private String title;

        public Builder(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Appends each name that is not already present, so addPermissions("A", "B", "A") leaves
         * [A, B]. A name passed in a later call is also checked against names from earlier calls.
         */
        public final Builder addPermissions(String... newPermissions) {
            for (String permission : newPermissions) {
                if (!this.permissions.contains(permission)) {
                    this.permissions.add(permission);
                }
            }
            return this;
        }

        public final Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Copies the collected names into a new array, so later calls on the builder do not change
         * the array held by this request.
         */
        public final PermissionRequest build() {
            List list = this.permissions;
            return new PermissionRequest(this.requestCode, this.title, this.message, (String[]) list.toArray(new String[list.size()]));
        }
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String[] getPermissions() {
        return this.permissions;
    }

    /**
     * Stores the array as given, without copying it, so a caller who later changes that array also
     * changes this request.
     */
    public PermissionRequest(int requestCode, String title, String message, String... permissions) {
        this.requestCode = requestCode;
        this.title = title;
        this.message = message;
        this.permissions = permissions;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: int, title, message, array.
     * Changing the order on one side only makes every later field read wrongly.
     */
    public PermissionRequest(Parcel in) {
        this.requestCode = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        this.permissions = in.createStringArray();
    }

    @Override
    public int hashCode() {
        // Combines the request code, the title and message hashes when they are non-null, and each
        // permission's hash in sorted order. This keeps it consistent with equals, so [B, A] and
        // [A, B] hash alike.
        ArrayList<Integer> hashList = new ArrayList();
        hashList.add(Integer.valueOf(this.requestCode));
        String str = this.title;
        if (str != null) {
            hashList.add(Integer.valueOf(str.hashCode()));
        }
        str = this.message;
        if (str != null) {
            hashList.add(Integer.valueOf(str.hashCode()));
        }
        int i = 0;
        String[] sortedArr = sortedPermissions();
        while (true) {
            String[] strArr = sortedArr;
            if (i >= strArr.length) {
                return Arrays.hashCode(hashList.toArray(new Integer[hashList.size()]));
            }
            hashList.add(Integer.valueOf(strArr[i].hashCode()));
            i++;
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object == null || !(object instanceof PermissionRequest)) {
            return false;
        }
        PermissionRequest request = (PermissionRequest) object;
        // Permission order does not matter for equality
        if (this.requestCode == request.requestCode && objectsEqual(this.title, request.title) && objectsEqual(this.message, request.message) && Arrays.deepEquals(sortedPermissions(), request.sortedPermissions())) {
            equal = true;
        }
        return equal;
    }

    /**
     * Sorts a copy so the stored array keeps its own order; both equals and hashCode depend on
     * this.
     */
    private String[] sortedPermissions() {
        String[] newPermissions = Arrays.copyOf(this.permissions, this.permissions.length);
        Arrays.sort(newPermissions);
        return newPermissions;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null value.
     */
    private static boolean objectsEqual(Object o1, Object o2) {
        if (o1 != null) {
            return o1.equals(o2);
        }
        return o2 != null ? o2.equals(o1) : true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.requestCode);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeStringArray(this.permissions);
    }
}
