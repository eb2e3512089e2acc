package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * The request parameter names returned by the native library as {"MyPrm":[...]}.
 */
public class MyPrm {
    private List<String> MyPrm;

    public List<String> getMyPrm() {
        return MyPrm;
    }
}
