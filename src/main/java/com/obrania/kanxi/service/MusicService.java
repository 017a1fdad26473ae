/*
 * Empty subclass that inherits all its behaviour from BaseMusicService.
 */
package com.obrania.kanxi.service;

import com.example.threelibrary.service.BaseMusicService;

public class MusicService extends BaseMusicService {
}
