/*
 * Fetches a device key over HTTP and stores it as the user's devicekey field. getRequestParameters
 * sends action=getdevicekey with the app info from DeviceTools as x-vox-key, parseResponse reads
 * the whole body as the key, and saveResponse writes it through UserDirectoryTools and returns it
 * as the response data. No body, headers or etag are sent or handled.
 */
package com.vallevel.service.userdirectory.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.userdirectory.UserDirectoryTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class BRequestGetDeviceKey extends BAbstractRequestConnector {

	private String responseKey;
	private String deviceKey;
	/**
	 * Set when reading the response stream throws, so saveResponse reports failure instead of
	 * saving a partial key.
	 */
	private boolean readFailed;

	@Override
	public String getTAGLog() {
		return "REST Http - ";
	}

	@Override
	public String getSuffixUrl() {
		return null;
	}

	@Override
	public String getServiceUrl() {
		String url = null;
		if (!TextUtils.isEmpty(_stringParameters[0])) {
			url = _stringParameters[0];
		}
		else
			Log.e(CoreConfig.serviceName, "REST Http - getServiceUrl - Error: No url");

		return url;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public boolean hasResponseToParse(InputStream in) throws IOException {
		// Reports every reply as having a body to parse.
		return true;
	}

	@Override
	protected boolean checkError() {
		// A 404 is turned into system error 406 and treated as an error; every other status goes
		// through the base check.
		if (_iHttpStatusCode == 404) {
			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.serviceName,
						"REST Http - checkError - _iHttpStatusCode = " + _iHttpStatusCode);
			setSystemError(406);
			return true;
		}
		else {
			return super.checkError();
		}
	}

	@Override
	public void getRequestParameters(Map<String, String> p_ParamsRequest) {
		// The app info is kept in deviceKey as well as being sent as the x-vox-key parameter.
		deviceKey = DeviceTools.getAppInfo(_context);

		p_ParamsRequest.put("action", "getdevicekey");
		p_ParamsRequest.put("x-vox-key", deviceKey);
	}

	@Override
	public void initialize() {

	}

	@Override
	public void parseResponse(InputStream in) {

		if (in != null) {
			try {
				byte[] result = IoUtils.toByteArray(in);
				// The whole stream is read into memory and decoded with the platform default
				// charset; nothing is trimmed, so any trailing newline stays part of the key.
				responseKey = new String(result);
			}
			catch (IOException e) {
				Log.e(CoreConfig.serviceName, "REST Http - parseResponse - IOException: " + e);
				readFailed = true;
			}
		}
	}

	@Override
	public void saveResponse() {
		if (checkError())
			return;

		// Checked after checkError, so an HTTP error takes priority over a read failure.
		if (readFailed) {
			setResponse(-2, null, 30);
			return;
		}

		String[] variables = new String[] { "devicekey" };
		String[] values = new String[] { responseKey };

		// responseKey is still null when there was no stream, and it is passed
		// on as it is.
		boolean save = UserDirectoryTools.setFieldsUser(_context, variables, values);

		if (save) {
			// On success the fetched key is the response data; a failed write reports -2 with no
			// data.
			setResponse(0, responseKey, 0);
		}
		else {
			setResponse(-2, null, 30);
		}

	}

	@Override
	public String getEtag() {
		return null;
	}

	@Override
	public IHttpResponse doExtraMethod(int method, String url, Map<String, String> mapParams, InputStream inStream,
			long size, IoUtils.IStreamCopyListener listener) {
		return null;
	}

	@Override
	public boolean onResultNotModified() {
		return false;
	}

	@Override
	public void setExtraEtag(String newEtag, Map<String, String> current) {

	}

	@Override
	public void getHeaders(Map<String, String> headers) {
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public String getStringBody() {
		return null;
	}

	@Override
	public InputStream getInputStreamBody() {
		return null;
	}

	@Override
	public IoUtils.IStreamCopyListener getInputStreamListener() {
		return null;
	}

	@Override
	public void getBodyParameters(Map<String, String> map) {
	}

}
