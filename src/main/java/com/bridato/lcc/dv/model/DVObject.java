/*
 * Base class for the model types in this package; it sets their shared namespace key and names the
 * nested element types they can carry. Its addProperty maps each known element name to the model
 * class that represents it. Subclasses reach it through super.addProperty after their own names
 * fail to match. The subclasses set property.key and namespace first, so these branches only fill
 * name, type and flags. addValue and getValue are not overridden here and come from LCCObject.
 */
package com.bridato.lcc.dv.model;

import com.bridato.lcc.LCCObject;
import com.bridato.serialization.PropertyInfo;

public class DVObject extends LCCObject {
    /**
     * Subclass constructors run after this one and may overwrite key; those in this package assign
     * it the same string again.
     */
    public DVObject() {
        key = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Each branch describes a single nested object, never a list, so itemType is left untouched.
     * List forms such as Contents' content or Files' file are declared in the subclass and take
     * precedence, because the subclass tests its own names before calling here.
     */
    @Override
    public void addProperty(String key, PropertyInfo property) {
        // Branches are tested in order and the first match wins. There is no final else and
        // LCCObject.addProperty is never called, so an unknown key leaves the PropertyInfo
        // unchanged here.
        if ("userAuth".equals(key)) {
            property.name = "userAuth";
            property.type = "com.bridato.lcc.dv.model.UserAuth";
            // Every branch in this chain sets flags 8 and copies the key unchanged into name.
            property.flags = 8;
        } else
        if ("comment".equals(key)) {
            property.name = "comment";
            property.type = "com.bridato.lcc.dv.model.Comment";
            property.flags = 8;
        } else
        if ("comments".equals(key)) {
            property.name = "comments";
            property.type = "com.bridato.lcc.dv.model.Comments";
            property.flags = 8;
        } else
        if ("contents".equals(key)) {
            property.name = "contents";
            property.type = "com.bridato.lcc.dv.model.Contents";
            property.flags = 8;
        } else
        if ("content".equals(key)) {
            // Contents shadows this single-object content entry by declaring content as a Vector
            // of Content before it delegates.
            property.name = "content";
            property.type = "com.bridato.lcc.dv.model.Content";
            property.flags = 8;
        } else
        if ("file".equals(key)) {
            // Files and Folder both shadow this entry by declaring file as a Vector of File.
            property.name = "file";
            property.type = "com.bridato.lcc.dv.model.File";
            property.flags = 8;
        } else
        if ("files".equals(key)) {
            property.name = "files";
            property.type = "com.bridato.lcc.dv.model.Files";
            property.flags = 8;
        } else
        if ("trashCan".equals(key)) {
            property.name = "trashCan";
            property.type = "com.bridato.lcc.dv.model.TrashCan";
            property.flags = 8;
        } else
        if ("nodeCollection".equals(key)) {
            property.name = "nodeCollection";
            property.type = "com.bridato.lcc.dv.model.NodeCollection";
            property.flags = 8;
        } else
        if ("contentChallengeResponses".equals(key)) {
            // This maps to the wrapper class; the individual ContentChallengeResponse items are
            // declared as a Vector inside ContentChallengeResponses.
            property.name = "contentChallengeResponses";
            property.type = "com.bridato.lcc.dv.model.ContentChallengeResponses";
            property.flags = 8;
        } else
        if ("folder".equals(key)) {
            // Folder declares folder itself, as a Vector of Folder, so only other subclasses reach
            // this single-object form.
            property.name = "folder";
            property.type = "com.bridato.lcc.dv.model.Folder";
            property.flags = 8;
        } else
        if ("snapshots".equals(key)) {
            property.name = "snapshots";
            property.type = "com.bridato.lcc.dv.model.Snapshots";
            property.flags = 8;
        } else
        if ("snapshotDescription".equals(key)) {
            property.name = "snapshotDescription";
            property.type = "com.bridato.lcc.dv.model.SnapshotDescription";
            property.flags = 8;
        } else
        if ("snapshot".equals(key)) {
            property.name = "snapshot";
            property.type = "com.bridato.lcc.dv.model.Snapshot";
            property.flags = 8;
        } else
        if ("searchResults".equals(key)) {
            property.name = "searchResults";
            property.type = "com.bridato.lcc.dv.model.SearchResults";
            property.flags = 8;
        } else
        if ("summaryResults".equals(key)) {
            property.name = "summaryResults";
            property.type = "com.bridato.lcc.dv.model.SummaryResults";
            property.flags = 8;
        } else
        if ("summaryResult".equals(key)) {
            property.name = "summaryResult";
            property.type = "com.bridato.lcc.dv.model.SummaryResult";
            property.flags = 8;
        } else
        if ("bulkSearchResults".equals(key)) {
            property.name = "bulkSearchResults";
            property.type = "com.bridato.lcc.dv.model.BulkSearchResults";
            property.flags = 8;
        } else
        if ("bulkSearchResult".equals(key)) {
            property.name = "bulkSearchResult";
            property.type = "com.bridato.lcc.dv.model.BulkSearchResult";
            property.flags = 8;
        } else
        if ("repository".equals(key)) {
            property.name = "repository";
            property.type = "com.bridato.lcc.dv.model.Repository";
            property.flags = 8;
        } else
        if ("repositories".equals(key)) {
            property.name = "repositories";
            property.type = "com.bridato.lcc.dv.model.Repositories";
            property.flags = 8;
        } else
        if ("user".equals(key)) {
            property.name = "user";
            property.type = "com.bridato.lcc.dv.model.User";
            property.flags = 8;
        } else
        if ("users".equals(key)) {
            property.name = "users";
            property.type = "com.bridato.lcc.dv.model.Users";
            property.flags = 8;
        } else
        if ("versions".equals(key)) {
            property.name = "versions";
            property.type = "com.bridato.lcc.dv.model.Versions";
            property.flags = 8;
        } else
        if ("usage".equals(key)) {
            property.name = "usage";
            property.type = "com.bridato.lcc.dv.model.Usage";
            property.flags = 8;
        } else
        if ("usageReport".equals(key)) {
            property.name = "usageReport";
            property.type = "com.bridato.lcc.dv.model.UsageReport";
            property.flags = 8;
        } else
        if ("errors".equals(key)) {
            // This maps to the Errors wrapper, which in turn declares its Error entries as a
            // Vector.
            property.name = "errors";
            property.type = "com.bridato.lcc.dv.model.Errors";
            property.flags = 8;
        } else
        if ("job".equals(key)) {
            property.name = "job";
            property.type = "com.bridato.lcc.dv.model.Job";
            property.flags = 8;
        } else
        if ("commands".equals(key)) {
            property.name = "commands";
            property.type = "com.bridato.lcc.dv.model.Commands";
            property.flags = 8;
        } else
        if ("storeFile".equals(key)) {
            property.name = "storeFile";
            property.type = "com.bridato.lcc.dv.model.StoreFile";
            property.flags = 8;
        } else
        if ("storeFolder".equals(key)) {
            property.name = "storeFolder";
            property.type = "com.bridato.lcc.dv.model.StoreFolder";
            property.flags = 8;
        } else
        if ("delete".equals(key)) {
            property.name = "delete";
            property.type = "com.bridato.lcc.dv.model.Delete";
            property.flags = 8;
        } else
        if ("tracks".equals(key)) {
            property.name = "tracks";
            property.type = "com.bridato.lcc.dv.model.Tracks";
            property.flags = 8;
        } else
        if ("searchSuggestions".equals(key)) {
            property.name = "searchSuggestions";
            property.type = "com.bridato.lcc.dv.model.SearchSuggestions";
            property.flags = 8;
        } else
        if ("searchSuggestion".equals(key)) {
            property.name = "searchSuggestion";
            property.type = "com.bridato.lcc.dv.model.SearchSuggestion";
            property.flags = 8;
        }
    }
}
