/*
 * Prints MD5.getMD5 of a fixed sample string to standard output.
 */
package com.zallenor.utils.test;

import com.zallenor.utils.codec.MD5;

public class TestMD5 {

	public static void main(String[] args){
		String text="free09051";
		
		System.out.print(MD5.getMD5(text));
	}
	
}
