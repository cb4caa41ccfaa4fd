package com.selvovel.glass3.library;

import android.os.Bundle;

/**
 * Client request: the client type (service number) and optional extras.
 */
public class ParameterHolder {
    public int parameterHolderType;
    public Bundle bundle;

    public ParameterHolder(int parameterHolderType) {
        this.parameterHolderType = parameterHolderType;
    }
}
