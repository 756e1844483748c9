package com.gallavio.androidsync;

import com.gallavio.client.controller.Hj128I;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.movistar.cloud";
  public static final String BUILD_TYPE = "unsigned";
  public static final String FLAVOR = "prodMovistarColombia";
  public static final int VERSION_CODE = 559;
  public static final String VERSION_NAME = "4.0.4";
  public static final String FLAVOR_environment = "prod";
  public static final String FLAVOR_primaryBrand = "MovistarColombia";
  public static final Hj128I clientPrimary = new Hj128I("q412XH/xjLbTLcH6v3bdKgaNpmrN1HPFPsCnGiEtwhaWY9eJaloPpdY509xDr5L1", "L9iSV1kZ782uorPUTuzpyA==", "DdFlZVfNvkGGltHkyozprQ==");
  public static final Hj128I empty = Hj128I.EMPTY;
  public static final Hj128I clientSecondary = new Hj128I("tAvM2t42vWDCxkJN5C4Oocxo5vjaX9ADcLOqJx6hEuXeYckpv779uECjePYUTWiy", "ktyrtZUTpE36QL73+G3/rQ==", "0ODhCrTzbdiZ9PH9NhHyyw==");
  public static final Date buildTime = new Date(1575642854467L);
}
