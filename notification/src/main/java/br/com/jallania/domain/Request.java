package br.com.jallania.domain;

import java.util.List;

/**
 * An event read from the notification queue. For a notification (type 3) the request body holds
 * the notification JSON; an SMS reply (type 2) comes as request params.
 */
public class Request {

	private String id;

	private Long eventTypeId;

	private String producerId;

	private RequestParam requestBody;

	private List<RequestParam> requestParams;

	private List<Attachment> attachmentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getEventTypeId() {
		return eventTypeId;
	}

	public void setEventTypeId(Long eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public String getProducerId() {
		return producerId;
	}

	public void setProducerId(String producerId) {
		this.producerId = producerId;
	}

	public RequestParam getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(RequestParam requestBody) {
		this.requestBody = requestBody;
	}

	public List<RequestParam> getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(List<RequestParam> requestParams) {
		this.requestParams = requestParams;
	}

	/**
	 * The first param with this name, or null when there is none.
	 */
	public RequestParam getRequestParamByName(String name) {
		if (requestParams != null) {
			for (RequestParam requestParam : requestParams) {
				if (name.equals(requestParam.getName())) {
					return requestParam;
				}
			}
		}
		return null;
	}

	public boolean hasAttachment() {
		return attachmentList != null && !attachmentList.isEmpty();
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(List<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Request [id=").append(id).append(", eventTypeId=").append(eventTypeId).append(", producerId=").append(producerId).append("]").toString();
	}

}
