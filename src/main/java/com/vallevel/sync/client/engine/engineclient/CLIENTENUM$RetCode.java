/*
 * Turns a numeric return code into its constant name for logs and messages; 0 gives "OK" and each
 * listed code from 8192 upward gives one name.
 */
package com.vallevel.sync.client.engine.engineclient;

public class CLIENTENUM$RetCode {
	/**
	 * Unlisted values, including negatives and anything above 8243, reach the default branch and
	 * return the empty string set below rather than null, so the result can be concatenated or
	 * compared without a null check.
	 */
	public static String getRetCodeName(int ret) {
		String name = "";
		switch (ret) {
		case 0:
			name = "OK";
			break;
		// 8192 maps to BASE, and the names from 8194 through 8243 follow one per consecutive
		// value: 8209 gives BAD_AUTHENTICATION, 8229 gives TOKEN_EXPIRED and 8243 gives
		// COMMUNICATION_UNREACHABLE. A new code needs its own case here, or it comes back as an
		// empty string.
		case 8192:
			name = "BASE";
			break;
		case 8194:
			name = "INTERNAL";
			break;
		case 8195:
			name = "NOT_ENOUGH_MEMORY";
			break;
		case 8196:
			name = "COMMUNICATION";
			break;
		case 8197:
			name = "STOPPED";
			break;
		case 8198:
			name = "INFORMATION_MISSING";
			break;
		case 8199:
			name = "BAD_REQUEST";
			break;
		case 8200:
			name = "COMMAND_FAILED";
			break;
		case 8201:
			name = "DATABASE_NOT_FOUND";
			break;
		case 8202:
			name = "LOGIN_MISSING";
			break;
		case 8203:
			name = "PWD_MISSING";
			break;
		case 8204:
			name = "URL_MISSING";
			break;
		case 8205:
			name = "BAD_URL";
			break;
		case 8206:
			name = "FORBIDDEN";
			break;
		case 8207:
			name = "NO_REVISION_DATE";
			break;
		case 8208:
			name = "USER_DEACTIVATED";
			break;
		case 8209:
			name = "BAD_AUTHENTICATION";
			break;
		case 8210:
			name = "UNKNOWN_DEVICE";
			break;
		case 8211:
			name = "NO_RESPONSE";
			break;
		case 8212:
			name = "DATABASE_CLIENT_FULL";
			break;
		case 8213:
			name = "SERVER";
			break;
		case 8214:
			name = "NO_ITEM";
			break;
		case 8215:
			name = "NEW_CRITICAL_VERSION";
			break;
		case 8216:
			name = "NETWORK_ROAMING";
			break;
		case 8217:
			name = "NETWORK_WIFI";
			break;
		case 8218:
			name = "NETWORK_UNAVAILABLE";
			break;
		case 8219:
			name = "SYNC_ALREADY_STARTED";
			break;
		case 8220:
			name = "ROAMING_NOT_ALLOWED";
			break;
		case 8221:
			name = "SIM_SWAP_FORBIDDEN";
			break;
		case 8222:
			name = "SKIPPED_FILES";
			break;
		case 8223:
			name = "NOT_ALLOWED";
			break;
		case 8224:
			name = "DATABASE_SERVER_FULL";
			break;
		case 8225:
			name = "PARTIAL_SYNC";
			break;
		case 8226:
			name = "SERVICE_UNAVAILABLE";
			break;
		case 8227:
			name = "LOW_BATTERY";
			break;
		case 8228:
			name = "NOT_INITIALIZED";
			break;
		case 8229:
			name = "TOKEN_EXPIRED";
			break;
		case 8230:
			name = "WIFI_AUTH_REQUESTED";
			break;
		case 8231:
			name = "GATEWAY_TIMEOUT";
			break;
		case 8232:
			name = "COOKIE_EXPIRED";
			break;
		case 8233:
			name = "HTTP_COMMUNICATION";
			break;
		case 8234:
			name = "SSL_PEER_UNVERIFIED";
			break;
		case 8235:
			name = "PRECONDITION_FAILED";
			break;
		case 8236:
			name = "CALENDAR_NOT_SELECTED";
			break;
		case 8237:
			name = "CALENDAR_NOT_AVAILABLE";
			break;
		case 8238:
			name = "SYNC_DAILY_NB_REACHED";
			break;
		case 8239:
			name = "MEDIA_STORAGE_ACCESS";
			break;
		case 8240:
			name = "READY_START_SYNC";
			break;
		case 8241:
			name = "TRANSFER_MODE_MISMATCH";
			break;
		case 8242:
			name = "DELAYED";
			break;
		case 8243:
			name = "COMMUNICATION_UNREACHABLE";
			break;
		default:
			break;
		}
		return name;
	}
}
