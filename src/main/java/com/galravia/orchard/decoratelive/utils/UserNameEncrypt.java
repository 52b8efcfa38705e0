/*
 * Masks a user name for display by putting asterisks in place of its final characters.
 */
package com.galravia.orchard.decoratelive.utils;

/**
 * 
 * 对用户名字 进行加密显示
 *
 */
public class UserNameEncrypt {


    /**
     * 加密字符串，后三位使用*替代
     */
    public static String encrypt(String userName){

        int starNumber = 3;
        // Names of three characters or fewer keep only their first, so "abc" becomes "a**", while
        // "alice" becomes "al***".
        if(!(userName.length() > 3)){
            starNumber = userName.length() -1 ;
        }
        String encryptedUserName = userName.substring(0,userName.length() - starNumber);
        for(int i = 0;i< starNumber;i++){

            encryptedUserName = encryptedUserName + "*";
        }
        return encryptedUserName;
    }
}
