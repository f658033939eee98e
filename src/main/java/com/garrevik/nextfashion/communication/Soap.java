/*
 * Groups SOAP constants: an action built on Communication's namespace, plus element names for user
 * code and password.
 */
package com.garrevik.nextfashion.communication;

public class Soap {
	public static String action = Communication.NAMESPACE + "InterfaceSBOPDAWEB";

	public static class UserTags {
		public static String userCode = "CodigoUsuario";
	}

	public static class PasswordTags {
		public static String password = "Password";
	}

	public static class Methods {

	}
}
