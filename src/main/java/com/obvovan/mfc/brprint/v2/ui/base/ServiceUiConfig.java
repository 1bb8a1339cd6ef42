/*
 * Gson model for the service UI settings: lists of named registration URLs, display messages and
 * image URLs, each read from the JSON key in its SerializedName annotation. Every field is marked
 * Expose, so it is kept even by a Gson instance that excludes fields without that annotation, and
 * Lombok generates the getters.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

public class ServiceUiConfig {

  @Expose
  @SerializedName("service_registration_urls")
  @Getter
  private List<ServiceRegistrationUrl> serviceRegistrationUrls;
  @Expose
  @SerializedName("display_message_texts")
  @Getter
  private List<DisplayMessage> displayMessageTexts;
  @Expose
  @SerializedName("service_image_urls")
  @Getter
  private List<ServiceImage> serviceImageUrls;

  public static class ServiceRegistrationUrl {

    @Expose
    @SerializedName("name")
    @Getter
    private String name;
    @Expose
    @SerializedName("url")
    @Getter
    private String url;
  }

  public static class DisplayMessage {

    @Expose
    @SerializedName("message")
    @Getter
    private String message;
    @Expose
    @SerializedName("name")
    @Getter
    private String name;
  }

  public static class ServiceImage {

    @Expose
    @SerializedName("name")
    @Getter
    private String name;
    @Expose
    @SerializedName("url")
    @Getter
    private String url;
  }
}
