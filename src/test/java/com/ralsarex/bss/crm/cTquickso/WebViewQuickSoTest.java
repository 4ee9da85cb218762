/*
 * Runs the shared NoticeCases tests against the cTquickso app.
 */
package com.ralsarex.bss.crm.cTquickso;

import com.ralsarex.bss.crm.NoticeCases;

public class WebViewQuickSoTest extends NoticeCases {
}
