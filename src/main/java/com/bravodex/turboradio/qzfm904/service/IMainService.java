/*
 * Declares the playback operations: start and stop the radio, read the status, get the current or
 * next advertisement, and register a play listener.
 */
package com.bravodex.turboradio.qzfm904.service;

import com.bravodex.turboradio.qzfm904.api.Advertisement;
import com.bravodex.turboradio.qzfm904.common.TRException;

public interface IMainService {

	public void playRadio() throws TRException;

	public void stopRadio() ;

	public int getStatus() ;
	
	public Advertisement getCurrentAdvertisement();
	
	public Advertisement doGetNextAdvertisement();
	
	public void setOnPlayListener(OnPlayListener listener);
}
