#!/usr/bin/env python3
"""Stand-in for the SNS topics that feed the service's queues: wraps a JSON message in an SNS
envelope and sends it to an ElasticMQ queue of stubs/start.sh.

    python3 stubs/publish.py notification '{"id":"evt-1","eventTypeId":3,"producerId":"p1","body":{...}}'
    python3 stubs/publish.py bounces '{"notificationType":"Delivery","mail":{...}}'

A "body" object in a request becomes its requestBody value, the notification JSON as text.
"""
import json
import sys
import urllib.parse
import urllib.request

queue, message = sys.argv[1], json.loads(sys.argv[2])
if "body" in message:
    message["requestBody"] = {"value": json.dumps(message.pop("body"))}
envelope = json.dumps({"Type": "Notification", "Message": json.dumps(message)})
data = urllib.parse.urlencode({"Action": "SendMessage", "MessageBody": envelope}).encode()
urllib.request.urlopen("http://127.0.0.1:9324/queue/" + queue, data).read()
print("sent to " + queue)
