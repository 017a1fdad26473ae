/*
 * Empty subclass that inherits all its behaviour from BasePreLoadX5Service.
 */
package com.obrania.kanxi.service;

import com.example.threelibrary.service.BasePreLoadX5Service;

public class PreLoadX5Service extends BasePreLoadX5Service {
}
