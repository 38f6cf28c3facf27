/*
 * Holds a user name, current, new and confirmation passwords, a last password and a power flag as
 * one Serializable value, so it can be stored whole, for instance through HandleSave.saveObject.
 */
package com.cynonor.mtbt;

import java.io.Serializable;

public class ClientData implements Serializable{
	
	public final static long serialVersionUID = 8860873472668318699L;
	
	public final static String USERHINTSTRING = "MTCPE";
	public final static String PASSWORDHINTSTRING = "1234";
	public final static String NEWPASSWORDHINTSTRING = null;
	public final static String CHECKNEWPASSWORDHINTSTRING = null;
	public final static boolean POWERONHINTBOOLEAN = true;
	
	public String user = USERHINTSTRING;
	public String password = PASSWORDHINTSTRING;
	public String newPassword = NEWPASSWORDHINTSTRING;
	public String checknewPassword = CHECKNEWPASSWORDHINTSTRING;
	/**
	 * The constructor never sets lastPassword, so each new instance starts with it equal to
	 * PASSWORDHINTSTRING.
	 */
	public String lastPassword = PASSWORDHINTSTRING;
	public boolean powerOn = POWERONHINTBOOLEAN;
	
	public ClientData(String user,String password,String newPassword,String checknewPassword,boolean powerOn){
		super();
		this.user = user;
		this.password = password;
		this.newPassword = newPassword;
		this.checknewPassword = checknewPassword;
		this.powerOn = powerOn;
	}

}
