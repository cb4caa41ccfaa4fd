/*
 * Stands in for the native libraries that come with the USB camera SDK (libuvc) and the glasses SDK
 * (libselvovel_uvc): the build compiles this empty source into both with the machine's gcc
 * (target/native, on java.library.path for every run), so that System.loadLibrary finds them; the
 * stand-in Java classes in stubs/ do the SDKs' work.
 */
