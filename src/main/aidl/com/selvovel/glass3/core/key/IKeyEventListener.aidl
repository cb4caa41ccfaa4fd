package com.selvovel.glass3.core.key;

interface IKeyEventListener {
    void onKeyChanged(int status, int number);
}
