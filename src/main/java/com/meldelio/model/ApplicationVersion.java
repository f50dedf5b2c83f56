package com.meldelio.model;

import com.meldelio.Meldelio;

//We track & keep our own information on the the app version here, in order to control application launch
//(either regular startup or upgrade)
public class ApplicationVersion {
	//Enum for Launch Types
	public enum LaunchType{
		INSTALL, UPGRADE, REGULAR
	}

	/**
	 * Stays REGULAR when the current version is already in the stored list.
	 */
	private LaunchType launchType = LaunchType.REGULAR;
	private String currentVersion;
	private String prevStartupVersions;

	public ApplicationVersion(String currentVersion){
		this.currentVersion = currentVersion;
		//Load the "|"-separated list of previously launched versions
		this.prevStartupVersions = Meldelio.getStringFromSharedPrefsForKey("meldelioPrevVersion");
		determineLaunchType();
	}

	private void determineLaunchType(){
		// An empty stored list counts the same as none and is treated as a fresh install.
		if(null == prevStartupVersions || "".equals(prevStartupVersions)){
			// Never installed before, first time launching the app ever
			Meldelio.saveStringToSharedPrefs("meldelioPrevVersion", this.currentVersion);
			launchType = LaunchType.INSTALL;
		}
		else if(-1 == ("|" + prevStartupVersions + "|").indexOf("|" + this.currentVersion + "|")){
			// No indexOf match found - we've installed a new version
			prevStartupVersions += "|" + this.currentVersion;
			Meldelio.saveStringToSharedPrefs("meldelioPrevVersion", prevStartupVersions);
			launchType = LaunchType.UPGRADE;
		}
	}

	public String getCurrentVersion(){
		return currentVersion;
	}

	public String getPrevStartupVersions(){
		return prevStartupVersions;
	}

	public LaunchType getLaunchType(){
		return launchType;
	}
}
