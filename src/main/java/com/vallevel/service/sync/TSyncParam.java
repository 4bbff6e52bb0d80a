package com.vallevel.service.sync;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Sync request settings. It is serialized field by field by writeObject and readObject below, not
 * by default Java serialization.
 */
public class TSyncParam implements Serializable {
    private static final long serialVersionUID = -7811977081948596935L;

    public final static String PARAM_NAME = "SYNC_PARAM";

    /************************************************************************
     * <B>OBLIGATOIRE</B> - SyncCmd: Type de synchronisation que souhaite effectuer
     * l'application. Par défaut: 0
     ************************************************************************/
    private int SyncCmd;

    /************************************************************************
     * <B>OBLIGATOIRE SI SYNC_SELECTED_DATABASES</B> - DbIds: Liste des identifiants des bases
     * à synchroniser dans le cas où SyncCmd == SYNC_SELECTED_DATABASES. Par
     * défaut: null
     ************************************************************************/
    private int DbIds[];

    /************************************************************************
     * <B>NON OBLIGATOIRE</B> - Cookie: identifiant sous forme de long, permettant de
     * synchroniser par fil de l'eau les données depuis le serveur. Par défaut: 0
     ************************************************************************/
    private long Cookie;

    /************************************************************************
     * <B>OBLIGATOIRE</B> - SyncModes: Mode de synchronisation que souhaite effectuer
     * l'application pour les bases à synchroniser. Par défaut: null
     ************************************************************************/
    private int SyncModes[];

    /************************************************************************
     * <B>OBLIGATOIRE/b> - SyncNotifsUI: Sont activées les notifications de fin de
     * synchronisation si le tableau ne vaut pas null et si les indices des éléments
     * de celle-ci ont une valeur associée. L'indices doit correspondre à la bdd du
     * tableau DbIds pour le RAZ de cette bdd. Par défaut: Rien de spécifié.
     ************************************************************************/
    private boolean SyncNotifsUI[];

    /************************************************************************
     * <B>OBLIGATOIRE</B> - Resume: Activation/Désactivation de la reprise de
     * synchronisation. Par défaut: true
     ************************************************************************/
    private boolean Resume = true;

    /************************************************************************
     * <B>OBLIGATOIRE/b> - Roaming: Activation/Désactivation de la synchronisation en
     * roaming. Par défaut: false
     ************************************************************************/
    private boolean Roaming;

    /************************************************************************
     * <B>OPTIONEL/b> - StopIfNoChange: Par défaut: false
     ************************************************************************/
    private boolean StopIfNoChange;

    private String ItemLuid;

    private String FolderName;

    private String FolderGuid;

    private String ItemName;

    private int SyncType;

    /****************************************************************************
     * Type de synchro principal
     ****************************************************************************/
    private String SyncMainType;

    private boolean RetrySync;

    // flag mis a true pr relancer une nouvelle synchro a la fin de l'ancienne
    private boolean RestartSyncAtEnd;

    private boolean SilentMode;

    // mode de transfert wifi/mobile
    private int TransferMode;

    // peut être délayé par la queue
    private boolean CanBeDelayed = true;

    private boolean SilentErrorMode;

    private boolean Enqueue;

    /**
     * enqueue if not exist
     */
    private boolean EnqueueIfNotExist;

    private boolean DeleteOnExport;

    private boolean External;

    /**
     * The Context is not kept. Resume starts true through its initializer, CanBeDelayed true and
     * SilentErrorMode false. Everything else starts at zero, false or null.
     */
    public TSyncParam(Context context) {
        super();

        CanBeDelayed = true;
        SilentErrorMode = false;
    }

    public int getSyncCmd() {
        return SyncCmd;
    }

    public void setSyncCmd(int syncCmd) {
        this.SyncCmd = syncCmd;
    }

    public int[] getDbIds() {
        return DbIds;
    }

    /**
     * The array reference is stored as given, not copied, so later changes by the caller show
     * through. The same holds for the other array setters and getters.
     */
    public void setDbIds(int[] dbIds) {
        this.DbIds = dbIds;
    }

    public long getCookie() {
        return Cookie;
    }

    public void setCookie(long cookie) {
        this.Cookie = cookie;
    }

    public int[] getSyncModes() {
        return SyncModes;
    }

    public void setSyncModes(int[] syncModes) {
        this.SyncModes = syncModes;
    }

    public boolean[] getSyncNotifsUI() {
        return SyncNotifsUI;
    }

    public void setSyncNotifsUI(boolean[] syncNotifsUI) {
        this.SyncNotifsUI = syncNotifsUI;
    }

    public boolean isResume() {
        return Resume;
    }

    public void setResume(boolean resume) {
        this.Resume = resume;
    }

    public boolean isRoaming() {
        return Roaming;
    }

    public void setRoaming(boolean roaming) {
        this.Roaming = roaming;
    }

    public boolean isStopIfNoChange() {
        return StopIfNoChange;
    }

    public void setStopIfNoChange(boolean stopIfNoChange) {
        this.StopIfNoChange = stopIfNoChange;
    }

    // Getters et setters associes aux populates items

    public String getItemLuid() {
        return ItemLuid;
    }

    public void setItemLuid(String luid) {
        this.ItemLuid = luid;
    }

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        this.FolderName = folderName;
    }

    public String getFolderGuid() {
        return FolderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.FolderGuid = folderGuid;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        this.ItemName = itemName;
    }

    public int getSyncType() {
        return SyncType;
    }

    public void setSyncType(int syncType) {
        this.SyncType = syncType;
    }

    public String getSyncMainType() {
        return SyncMainType;
    }

    public void setSyncMainType(String type) {
        this.SyncMainType = type;
    }

    public boolean isRetrySync() {
        return RetrySync;
    }

    public void setRetrySync(boolean s) {
        this.RetrySync = s;
    }

    public boolean isRestartSyncAtEnd() {
        return RestartSyncAtEnd;
    }

    public boolean isCanBeDelayed() {
        return CanBeDelayed;
    }

    public void setCanBeDelayed(boolean canBeDelayed) {
        this.CanBeDelayed = canBeDelayed;
    }

    public void setRestartSyncAtEnd(boolean s) {
        this.RestartSyncAtEnd = s;
    }

    public boolean isSilentMode() {
        return SilentMode;
    }

    public void setSilentMode(boolean s) {
        this.SilentMode = s;
    }

    public boolean isSilentErrorMode() {
        return SilentErrorMode;
    }

    public void setSilentErrorMode(boolean isSilentErrorMode) {
        this.SilentErrorMode = isSilentErrorMode;
    }

    public int getTransferMode() {
        return TransferMode;
    }

    public void setTransferMode(int transferMode) {
        this.TransferMode = transferMode;
    }

    public boolean isEnqueue() {
        return Enqueue;
    }

    /**
     * set Enqueue
     * @param enqueue
     */
    public void setEnqueue(boolean enqueue) {
        this.Enqueue = enqueue;
    }
    public boolean isEnqueueIfNotExist() {
        return EnqueueIfNotExist;
    }

    /**
     * set EnqueueIfNotExist
     * @param enqueueIfNotExist
     */
    public void setEnqueueIfNotExist(boolean enqueueIfNotExist) {
        this.EnqueueIfNotExist = enqueueIfNotExist;
    }

    public boolean isDeleteOnExport() {
        return DeleteOnExport;
    }

    public void setDeleteOnExport(boolean deleteOnExport) {
        DeleteOnExport = deleteOnExport;
    }

    public boolean isExternal() {
        return External;
    }

    /**
     * set isExternal
     * @param isExternal
     */
    public void setExternal(boolean isExternal) {
        this.External = isExternal;
    }

    /**
     * Prépare le TSyncParam pour relancer une synchronisation à la fin de la précédente
     */
    public void prepareForRestartSyncAtTheEnd() {
        // Clearing RestartSyncAtEnd keeps the follow-up sync from asking for yet another one. The
        // follow-up runs silently, cannot be delayed and stops if nothing changed. SyncCmd, DbIds,
        // Cookie, TransferMode and the remaining fields are kept.
        RestartSyncAtEnd = false;
        CanBeDelayed = false;
        SilentMode = true;
        StopIfNoChange = true;
        // Cleared so the per-database modes and end notifications of the previous run are not
        // reused.
        SyncModes = null;
        SyncNotifsUI = null;
        External = true;
        SyncMainType = "sync";
        SyncType = 2;
    }

    /******************************************************************************************
     * SERIALIZATION
     **********************************************************************************************/

    private void writeObject(ObjectOutputStream out) throws IOException {
        // This method is the whole stream format, since defaultWriteObject is never called. A new
        // field must be written here and read in readObject at the same position. Streams written
        // before a change of order or type cannot be read afterwards.
        out.writeInt(SyncCmd);
        // writeObject keeps null arrays and strings as null.
        out.writeObject(DbIds);
        out.writeLong(Cookie);
        out.writeObject(SyncModes);
        out.writeObject(SyncNotifsUI);
        // Booleans go out as a single byte, 1 or 0.
        out.writeByte(Resume ? (byte) 1 : 0);
        out.writeByte(Roaming ? (byte) 1 : 0);
        out.writeByte(StopIfNoChange ? (byte) 1 : 0);

        out.writeObject(ItemLuid);
        out.writeObject(FolderName);
        out.writeObject(FolderGuid);
        out.writeObject(ItemName);

        out.writeInt(SyncType);
        out.writeObject(SyncMainType);
        out.writeByte(RetrySync ? (byte) 1 : 0);
        out.writeByte(RestartSyncAtEnd ? (byte) 1 : 0);
        out.writeByte(SilentMode ? (byte) 1 : 0);
        out.writeInt(TransferMode);
        out.writeByte(Enqueue ? (byte) 1 : 0);
        out.writeByte(EnqueueIfNotExist ? (byte) 1 : 0);
        out.writeByte(DeleteOnExport ? (byte) 1 : 0);
        out.writeByte(External ? (byte) 1 : 0);
        // CanBeDelayed and SilentErrorMode come last even though they are declared earlier. The
        // order follows this method, not the declarations.
        out.writeByte(CanBeDelayed ? (byte) 1 : 0);
        out.writeByte(SilentErrorMode ? (byte) 1 : 0);
    }

    /**
     * On deserialization neither the constructor nor the field initializers run. Every field,
     * Resume and CanBeDelayed included, gets only what the stream holds.
     */
    private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException {
        SyncCmd = stream.readInt();
        // These casts throw ClassCastException if the stream was written with a different layout.
        DbIds = (int[]) stream.readObject();
        Cookie = stream.readLong();
        SyncModes = (int[]) stream.readObject();
        SyncNotifsUI = (boolean[])stream.readObject();
        // Any byte other than 1 reads as false.
        Resume = stream.readByte() == (byte) 1;
        Roaming = stream.readByte() == (byte) 1;
        StopIfNoChange = stream.readByte() == (byte) 1;

        ItemLuid = (String) stream.readObject();
        FolderName = (String) stream.readObject();
        FolderGuid = (String) stream.readObject();
        ItemName = (String) stream.readObject();
        SyncType = stream.readInt();
        SyncMainType = (String) stream.readObject();
        RetrySync = stream.readByte() == (byte) 1;
        RestartSyncAtEnd = stream.readByte() == (byte) 1;
        SilentMode = stream.readByte() == (byte) 1;
        TransferMode = stream.readInt();
        Enqueue = stream.readByte() == (byte) 1;
        EnqueueIfNotExist = stream.readByte() == (byte) 1;
        DeleteOnExport = stream.readByte() == (byte) 1;
        External = stream.readByte() == (byte) 1;
        CanBeDelayed = stream.readByte() == (byte) 1;
        SilentErrorMode = stream.readByte() == (byte) 1;
    }
}
