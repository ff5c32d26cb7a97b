// A placeholder: RouteMap only declares a field of this type.
package com.norvedex;

public class HelloItemizedOverlay {}
