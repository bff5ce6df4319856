package android.os;

// The framework's Bundle, declared for Debian's aidl (the SDK's framework.aidl does this).
parcelable Bundle;
