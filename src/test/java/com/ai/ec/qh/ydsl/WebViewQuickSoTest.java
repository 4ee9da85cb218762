/*
 * Runs the inherited NoticeCases tests, with no additions, for this package.
 */
package com.ai.ec.qh.ydsl;

import com.ralsarex.bss.crm.NoticeCases;

public class WebViewQuickSoTest extends NoticeCases {
}
