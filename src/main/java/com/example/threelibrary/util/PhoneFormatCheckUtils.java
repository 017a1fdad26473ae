package com.example.threelibrary.util;

public final class PhoneFormatCheckUtils {
    /** Mainland mobile number: 11 digits starting 13–19. */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
