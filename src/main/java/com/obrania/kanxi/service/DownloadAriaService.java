/*
 * Empty subclass that inherits all its behaviour from BaseDownloadAriaService.
 */
package com.obrania.kanxi.service;

import com.example.threelibrary.service_download.BaseDownloadAriaService;

public class DownloadAriaService extends BaseDownloadAriaService {
}
