package com.mivorio.dev117207.app163584;

enum LoadMode {
    NONE
}
