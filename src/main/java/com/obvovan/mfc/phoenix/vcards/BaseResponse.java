package com.obvovan.mfc.phoenix.vcards;

import java.util.List;

/**
 * JSON reply of the Phoenix MIB request: {"response":[...]}.
 */
public class BaseResponse<T> {
    private List<T> response;

    public List<T> getResponse() {
        return response;
    }
}
