/*
 * Lists and downloads files from a peer over the P2P protocol, implementing the
 * RemoteStorageManager contract on top of a PeerToPeer holder that init sets up. getFolder turns
 * one listing from the client into a Folder tree one level deep. downloadFile picks a route for
 * each file: an accessible OTG device, then an MTP device, then the network client. The network
 * route streams through transferFile and transferChunked, which share one buffer and honour stop,
 * pause and progress. Any request that is not a PeerToPeerFile goes to a
 * PeerToPeerCommandInterpreter.
 */
package com.minonia.mct.sdk.transfer;

import android.hardware.usb.UsbDevice;
import android.mtp.MtpDevice;

import com.minonia.mct.sdk.content.transfer.iosotg.OTGiosUtil;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.io.ILocalStorage;
import com.minonia.mct.sdk.otg.OTGManager;
import com.minonia.p2p.Client;
import com.minonia.p2p.callbacks.IGetItemCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.containers.Additional;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.utilities.MinoniaIOUtils;
import com.minonia.p2p.utilities.Version;
import com.minonia.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PeerToPeerRemoteStorageManager implements RemoteStorageManager  {

	protected final Log log;

	/**
	 * Stays null until init runs, so getFolder, downloadFile and the version getters need init
	 * first.
	 */
	protected PeerToPeer peerToPeer = null;	

	/**
	 * One buffer serves every transfer on this instance: it is the read buffer, the size of the
	 * output buffer and the step between progress reports.
	 */
	protected byte transferBuffer[];

	public PeerToPeerRemoteStorageManager(Log log) {
		this.log = log;
	}

	/**
	 * transferBuffer must be non-null, because its length is logged here and used by every later
	 * transfer.
	 */
	final public void init(Client client, ILocalStorage localStorage, int transferType, byte transferBuffer[]) {
		peerToPeer = new PeerToPeer(client, localStorage, transferType);
		this.transferBuffer = transferBuffer;
		log.debug("PeerToPeerRemoteStorageManager", "configure peer, trans buffer=%d", transferBuffer.length);
	}

	@Override
	final public StorageObject parseStorageObject(JSONObject jsonObject) throws JSONException {
		StorageObject result = null;
		String type = jsonObject.getString("jsonType");
		if ("P2PFILE".equals(type)) {
			result = new PeerToPeerFile(jsonObject);
		}
		return result;
	}

	/**
	 * Provides a list of all files in the given folder at the given remote location as well as any subfolders
	 * 
	 * @param folder
	 * @return
	 * @throws RemoteStorageManagerException
	 */
	@Override
	public Folder getFolder(final Folder folder) throws RemoteStorageManagerException {


		// The listing is read back from the callback once the client call returns. A null
		// collection becomes an exception rather than an empty folder.
		GetFolderCallback getFolderCallback = new GetFolderCallback(log, folder);

		peerToPeer.getClient().getFolder(peerToPeer.getTransferType(), folder.getPath(), 100000, false, getFolderCallback);

		ItemCollection col = getFolderCallback.getResult();


		if (null == col) {
			throw new RemoteStorageManagerException("getFolder got null result from the callback");
		}

		// A new Folder is built from the request's path, and the argument itself gets no children.
		Folder result = new Folder(folder.getPath());

		Additional additional = col.getAdditional();
		Map<String, String> folderItemMap = null == additional ? null : additional.getFolderMap();
		if (null != folderItemMap) {
			// Subfolders come only from the keys of the folder map, and its values are ignored, so
			// a missing Additional or map just means no subfolders.
			for (String curPath : folderItemMap.keySet()) {
				Folder curChild = new Folder(curPath);

				log.debug("PeerToPeerRemoteStorageManager", "getFolder: adding subfolder: %s", curChild);
				result.addChild(curChild);
			}
		}

		String categories[] = col.getCategoryNames();
		if (null != categories) {
			for (String category : categories) {
				HashMap<String, Item> curItems = col.getCategoryItems(category);
				if (null != curItems) {
					// Categories and their map keys only group the walk: each child file takes its
					// path from the item itself.
					for (String curPath : curItems.keySet()) {
						Item item = curItems.get(curPath);

						PeerToPeerFile curChild = new PeerToPeerFile(item, item.getPath());


						log.debug("PeerToPeerRemoteStorageManager", "getFolder: adding file: %s", curChild);
						result.addChild(curChild);
					}
				}

			}
		}

		return result;
	}

	@Override
	public File prepareFile(File file, TransferCallback transferCallback) throws RemoteStorageManagerException {
		return file;
	}

	@Override
	public File downloadFile(File file, final TransferCallback callback) throws RemoteStorageManagerException {

		/*
		 * in an array, so that the callback can set it:
		 */
		final File[] results = new File[1];

		try {

			/*
			 * P2P transfer request: successfull transfer must return File
			 */
			if (file instanceof PeerToPeerFile) {

				final PeerToPeerFile peerToPeerFile = (PeerToPeerFile) file;

				// The local target mirrors the item's remote path through the local storage
				// mapping.
				final String localPath = peerToPeer.getLocalStorage().getLocalPath(peerToPeerFile.item.getPath());
				final java.io.File localFile = new java.io.File(localPath);

				/*
				 * Prepare target folder
				 */
				if (!localFile.getParentFile().exists()) {
					localFile.getParentFile().mkdirs();
				}

				// Route order: an accessible OTG device is used first, then an attached MTP
				// device, and only without either does the network client fetch the item.
				OTGManager otgManger=OTGManager.initialize(null,null,null);
				if(otgManger.isDeviceAccessible()){

					try {
						Item item =peerToPeerFile.item;
						// The move succeeds only if the byte count equals the item's size. For
						// example, 4096 expected and 4000 moved reports a size mismatch.
						long size=OTGiosUtil.moveFile(item.getDisplayName(),localPath);
						if(size== item.getSize()){
							results[0] = new PeerToPeerFile(item,localPath);
							callback.onSuccess();
						}else{
							callback.onError(new RemoteStorageManagerException("File size mismatch: expected="+ peerToPeerFile.item.getSize() +", written=" + size));
						}
					}catch(Exception e){
						callback.onError(new RemoteStorageManagerException(e));
					}

				}else {

					if(otgManger.hasDevice()) {
						UsbDevice device=otgManger.getDevice();
						// The MTP object handle comes from the item id. If that does not parse,
						// the display name is tried, and 0 marks that neither gave a handle.
						int objectHandle=0;
						try {
							objectHandle=Integer.valueOf(peerToPeerFile.item.getId());
						}catch(NumberFormatException nfe){
							objectHandle=0;
						}
						//For files without Object ID
						// the display name is used as the ID
						if(objectHandle==0){
							try {
								objectHandle = Integer.valueOf(peerToPeerFile.item.getDisplayName());
							}catch(NumberFormatException nfe){
								objectHandle=0;
							}
						}

						// A handle of 0 fails at once without touching the device.
						if(objectHandle==0){
							callback.onError(new P2PException("OTG Transfer Error1"));
						}
						else{
							MtpDevice mtpDevice=otgManger.getMtpDevice(device.getDeviceName());
							boolean result=false;
							if(mtpDevice!=null)
								result=mtpDevice.importFile(objectHandle, localPath);
							if(result==true){
								results[0] = new PeerToPeerFile(peerToPeerFile.item, localPath);
								// A downloaded settings file is parsed and handed over through
								// onSettings instead of onSuccess. A parse or read failure is
								// reported as an error.
								if(localPath.contains("settings.sync.json"))
								{
									try
									{
										FileInputStream fis= new FileInputStream(localPath);
										String settingsContent = MinoniaIOUtils.readToString(fis);
										Settings settings = new Settings(new JSONObject(settingsContent));
										fis.close();
										log.debug("PeerToPeerRemoteStorageManager","downloadFile setiings JSON: "+settings.toString());
										callback.onSettings(settings);
									}
									catch(JSONException | IOException e)
									{
										callback.onError(new RemoteStorageManagerException(e));
									}
								}
								else{
									callback.onSuccess();
								}
							}
							else{
								callback.onError(new P2PException("OTG Transfer Error2"));
							}
						}
					}
					else{
						IGetItemCallback iGetItemCallback = new IGetItemCallback() {
							@Override
							public void onSuccess(java.io.InputStream is, Map<String, List<String>> headers) {

								try {
									// Success is decided here, inside the client's callback, and
									// results[0] is set only on that path.
									long size = transferFile(is, localPath, peerToPeerFile.item.getSize(), callback);

									// the headers may carry an updated size to validate the written size against
									long updatedSize = 0;
									// header values
									if (null != headers && headers.containsKey("updated-size")) {
										updatedSize = Long.parseLong(headers.get("updated-size").get(0)) ;
										log.debug("PeerToPeerRemoteStorageManager","header values : Updated Size : "+updatedSize);
									}

									// Either size may match. For example, an item of 1000 bytes
									// with an updated-size header of 1200 passes when 1200 bytes
									// were written, and a header of 0 or none leaves only the item
									// size.
									if (size == peerToPeerFile.item.getSize() || (updatedSize > 0 && size == updatedSize)) {
										// Success!
										results[0] = new PeerToPeerFile(peerToPeerFile.item, localPath);
										callback.onSuccess();

									} else {

										callback.onError(new P2PHttpException(HttpStatus.INTERNAL_ERROR.getRequestStatus(),"File size mismatch: expected="+ peerToPeerFile.item.getSize() +", written=" + size));
										// A partly written file is removed after a size mismatch,
										// an IO failure, a client error or an auth failure, so no
										// truncated file is left behind.
										if (null != localFile && localFile.exists()) {
											try {
												localFile.delete();
											} catch (Exception e) {
												/* ignore */}

										}

									}

								} catch (IOException e) {
									callback.onError(new RemoteStorageManagerException(e));

									if (null != localFile && localFile.exists()) {
										try {
											localFile.delete();
										} catch (Exception e1) {
											/* ignore */}
									}
								}


							}

							@Override
							public void onError(P2PException e) {

								callback.onError(e);
								if (null != localFile && localFile.exists()) {
									try {
										localFile.delete();
									} catch (Exception e1) {
										/* ignore */}
								}


							}

							@Override
							public void onAuthFailure() {
								callback.onError(new RemoteStorageManagerException(new P2PAuthException()));

								if (null != localFile && localFile.exists()) {
									try {
										localFile.delete();
									} catch (Exception e1) {
										/* ignore */}
								}
							}
						};


						// The outcome arrives through iGetItemCallback, which is the only place
						// this route sets results[0].
						peerToPeer.getClient().getItem(peerToPeerFile.item, peerToPeer.getTransferType(), iGetItemCallback);
					}

				}
			} 

			/*
			 * P2P command
			 */
			else {
				// A non-P2P file is a command, and its result comes straight from the interpreter.
				PeerToPeerCommandInterpreter iface = new PeerToPeerCommandInterpreter(peerToPeer.getClient(), peerToPeer.getLocalStorage(), peerToPeer.getTransferType());
				results[0] = iface.downloadFile(file, callback);

			}

		} catch (Exception e) {
			// Any failure in setup or routing is wrapped in one exception type. Errors inside the
			// callbacks go to callback.onError instead.
			throw new RemoteStorageManagerException(e);
		}

		// The value is null unless a success branch filled it before this point.
		return results[0];
	}

	/**
	 * Transfers File locally from input stream, a simple copy function
	 * @param is - IntputStream
	 * @param destination - destination file
	 * @param fileSize - expected file size
	 * @param callback : TransferCallback
	 * @return - written file size
	 * @throws IOException
	 */
	final long transferFile(InputStream is, String destination, long fileSize, TransferCallback callback) throws IOException {

		// The parent folders are created here as well, so this copy also works when called
		// directly.
		final java.io.File file = new java.io.File(destination);

		// Prepare target folder
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		log.debug("PeerToPeerRemoteStorageManager", "transferFile(): dest=%s, fileSize=%d, use bufferSize=%d", file.getPath(), fileSize, transferBuffer.length);

		// The output buffer matches the read buffer, so each chunk that is read goes out in one
		// buffered write.
		BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(file), transferBuffer.length);	


		long ct = System.currentTimeMillis();
		long writtenSize = 0;

		try {
			writtenSize = transferChunked(is, fout, fileSize, callback);	    		
		}
		finally{

			// The stream is flushed and closed even when the copy throws, so the bytes written so
			// far reach the file.
			fout.flush();
			fout.close();
		}

		ct = System.currentTimeMillis() - ct;

		// Adding 1 to the elapsed time avoids a division by zero when the copy takes under a
		// millisecond.
		log.debug("PeerToPeerRemoteStorageManager", "transferFile(): target=%s: expectedSize=%d, writtenSize=%d bytes, time=%d mls, speed=%d wrtn/time", destination, fileSize, writtenSize, ct, writtenSize / (ct + 1));

		return writtenSize;

	}


	/**
	 * Copies the stream in buffer-sized chunks, reporting progress and honouring stop and pause requests
	 * 
	 * @return - written size
	 */
	private long  transferChunked(InputStream is, OutputStream os, long fileSize, TransferCallback callback) throws IOException {

		// The loop ends when a read returns 0 or -1, or when a stop is requested, and returns the
		// bytes written up to that point.
		long writtenSize = 0, sizeDelta = 0;
		int bytesRead = 0;

		do {
			//stop on request:
			if(callback.shouldStop()) {

				log.debug("PeerToPeerRemoteStorageManager","STOPPED while transferChunked, totalWritten=%d out of fileSize=%d", writtenSize, fileSize);
				break;
			}	

			if (callback.shouldPause()) {
				// paused: wait and check again
				try {
					Thread.sleep(1000);
				}
				catch(InterruptedException e) {}

				// Setting bytesRead to 1 keeps the loop condition true while paused, so the loop
				// sleeps a second and checks again instead of ending.
				bytesRead = 1;
				continue;
			}

			bytesRead = is.read(transferBuffer);
			if(bytesRead > 0) {

				int offset = 0;

				//apply a pending adjustment of the read data:
				if(peerToPeer.adjustment.adjustFlag > 0) {

					log.debug("PeerToPeerRemoteStorageManager","adjustFlag is set, read=%d, adjustLength=%d", bytesRead, peerToPeer.adjustment.adjustLength);

					peerToPeer.adjustment.adjustFlag = 0;

					bytesRead  -= peerToPeer.adjustment.adjustLength;
					offset = peerToPeer.adjustment.adjustLength;
					log.debug("PeerToPeerRemoteStorageManager","applied adjustment: offset=%d, read=%d, adjustLength=%d", offset,  bytesRead, peerToPeer.adjustment.adjustLength);
				}

				os.write(transferBuffer, offset, bytesRead);			
				writtenSize += bytesRead;
				sizeDelta += bytesRead;

				// Each full buffer length of written bytes gives one progress report, while the
				// total is below fileSize. For example, with a 4096 buffer and reads of 3000: the
				// first gives none, and the second (delta 6000) gives one and leaves 1904.
				while(sizeDelta >= transferBuffer.length && writtenSize < fileSize) {

					callback.onProgress(new ProgressInfo(writtenSize, fileSize));

					sizeDelta -= transferBuffer.length;
				}
			}

		}
		while(bytesRead > 0);

		return writtenSize;
	}

	@Override
	public Repository getRepository() throws RemoteStorageManagerException {
		// No repository exists for this protocol, so callers get null.
		return null;
	}

	@Override
	public UsageInfo getUsageInfo() throws RemoteStorageManagerException {
		// Usage is always reported as an empty UsageInfo.
		return new UsageInfo();
	}

	@Override
	public Version getMinVersion() {
		return peerToPeer.getClient().getMinVersion();
	}

	@Override
	public Version getMaxVersion() {
		return peerToPeer.getClient().getMaxVersion();
	}

	@Override
	public String getProtocolName() {
		// A fixed protocol name for P2P.
		return "p2p";
	}

	@Override
	public void initialize() throws RemoteStorageManagerException {
	}

	@Override
	public void release() {
	}

}
