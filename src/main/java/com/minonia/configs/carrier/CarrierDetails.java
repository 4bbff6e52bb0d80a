package com.minonia.configs.carrier;

/**
 * Mutable carrier settings filled in attribute by attribute by XmlCarrierParser. Anything not set
 * keeps the defaults below.
 */
public class CarrierDetails {
    /**
     * Which method is used to register on the service.
     */
    public enum SelfReg {
    	SMS,
    	WEB,
    	NATIVE
    }

    /**
     * SMS stays in force unless setSelfRegistration gets one of its exact lowercase values.
     */
    private SelfReg selfRegistration = SelfReg.SMS;
    private String name = "";
    private String opCo = "";
    private String registrationUrl = "";
    private boolean browseRegistration = false;
    private String country = "";
    /**
     * Zero until an MCC attribute is parsed.
     */
    private int mcc = 0;
    private String icc = "";
    private String service = "";
    private String nabUrl = "";
    private String helpUrl = "";
    private String tandcUrl = "";
    private String privPolUrl = "";
	private String forgotPasswordUrl = "";
	private String grantType = "";
	private String atpUrl = "";
	private String tenantId = "";
    private boolean allowMsisdnEnrichedAuth = false;

    /**
     * All seven backup categories start enabled, so a carrier only needs child elements to turn
     * one off.
     */
    private boolean photos = true;
	private boolean videos = true;
	private boolean music = true;
	private boolean documents = true;

	private boolean contacts = true;
	private boolean messages = true;
	private boolean calls = true;
	/**
	 * Both start false, so a missing attribute means off.
	 */
	private boolean disableRegistrationPassword = false;
	private boolean accountProvisionEnable = false;

	/**
	 * @param name the name to set
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the OpCo attribute
	 */
	public final String getOpCo() {
		return opCo;
	}

	/**
	 * @param OpCo the OpCo to set
	 */
	public final void setOpCo(final String OpCo) {
		this.opCo = OpCo;
	}

	/**
	 * @param registrationUrl the registrationUrl to set
	 */
	public final void setRegistrationUrl(final String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	/**
	 * @param country the country to set
	 */
	public final void setCountry(final String country) {
		this.country = country;
	}

	/**
	 * @param mcc the mcc to set
	 */
	public final void setMcc(final int mcc) {
		this.mcc = mcc;
	}

	/**
	 * @param icc the icc to set
	 */
	public final void setIcc(final String icc) {
		this.icc = icc;
	}

	/**
	 * @param browseRegistration the browseRegistration to set
	 */
	public final void setBrowseRegistration(final String browseRegistration) {
		// Stores into browseRegistration. Boolean.parseBoolean gives true only for "true" in any case;
		// null, empty or any other text gives false.
		this.browseRegistration = Boolean.parseBoolean(browseRegistration);
	}

	/**
	 * @param service the service to set
	 */
	public final void setService(final String service) {
		this.service = service;
	}

	/**
	 * @param grantType the grantType to set
	 */
	public final void setGrantType(final String grantType) {
		this.grantType = grantType;
	}

	/**
	 * @param atpUrl the atpUrl to set
	 */
	public final void setAtpUrl(final String atpUrl) {
		this.atpUrl = atpUrl;
	}

	/**
	 * @param nabUrl the nabUrl to set
	 */
	public final void setNabUrl(final String nabUrl) {
		this.nabUrl = nabUrl;
	}

	/**
	 * @param helpUrl the helpUrl to set
	 */
	public final void setHelpUrl(final String helpUrl) {
		this.helpUrl = helpUrl;
	}

	/**
	 * @param tandcUrl the tandcUrl to set
	 */
	public final void setTandcUrl(final String tandcUrl) {
		this.tandcUrl = tandcUrl;
	}

	/**
	 * @param privPolUrl the privPolUrl to set
	 */
	public final void setPrivPolUrl(final String privPolUrl) {
		this.privPolUrl = privPolUrl;
	}

	/**
	 * @param forgotPasswordUrl the forgotPasswordUrl to set
	 */
	public final void setForgotPasswordUrl(final String forgotPasswordUrl) {
		this.forgotPasswordUrl = forgotPasswordUrl;
	}

	/**
	 * @param disableRegistrationPassword the disableRegistrationPassword to set
	 */
	public final void setDisableRegistrationPassword(final String disableRegistrationPassword) {
		// Same parsing as above: null or anything but "true" yields false.
		this.disableRegistrationPassword = Boolean.parseBoolean(disableRegistrationPassword);
	}

	/**
	 * @param tenantId the tenantId to set
	 */
	public final void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * @param allowMsisdnEnrichedAuth the allowMsisdnEnrichedAuth to set
	 */
	public final void setAllowMsisdnEnrichedAuth(final String allowMsisdnEnrichedAuth) {
		// Same parsing: null or anything but "true" yields false.
		this.allowMsisdnEnrichedAuth = Boolean.parseBoolean(allowMsisdnEnrichedAuth);
	}

	/**
	 * @param selfRegistration the selfRegistration to set
	 */
	public final void setSelfRegistration(final String selfRegistration) {
		// Matching is exact and case-sensitive, so "SMS" or null changes nothing and the previous
		// value stays.
		if ("sms".equals(selfRegistration)) {
			this.selfRegistration = SelfReg.SMS;
		} else if ("web".equals(selfRegistration)) {
			this.selfRegistration = SelfReg.WEB;
		} else if ("native".equals(selfRegistration)) {
			this.selfRegistration = SelfReg.NATIVE;
		}
	}

	/**
	 * Whether the 'photos' backup is enabled.
	 */
	public final void setPhotos(final boolean value) {
		photos = value;
	}

	/**
	 * Whether the 'videos' backup is enabled.
	 */
	public final void setVideos(final boolean value) {
		videos = value;
	}

	/**
	 * Whether the 'music' backup is enabled.
	 */
	public final void setMusic(final boolean value) {
		music = value;
	}

	/**
	 * Whether the 'documents' backup is enabled.
	 */
	public final void setDocuments(final boolean value) {
		documents = value;
	}

	/**
	 * Whether the 'contacts' backup is enabled.
	 */
	public final void setContacts(final boolean value) {
		contacts = value;
	}

	/**
	 * Whether the 'messages' backup is enabled.
	 */
	public final void setMessages(final boolean value) {
		messages = value;
	}

	/**
	 * Whether the 'calls' backup is enabled.
	 */
	public final void setCalls(final boolean value) {
		calls = value;
	}

	/**
	 * Enables account provisioning for the carrier
	 */
	public final void setAccountProvisionEnable(String accountProvisionEnable) {
		// Null or anything but "true" yields false.
		this.accountProvisionEnable = Boolean.parseBoolean(accountProvisionEnable);
	}
}
