package com.obvovan.sdk.print.pdl;

public class PrintImageUtil {
}
