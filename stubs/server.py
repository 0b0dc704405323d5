"""Stand-in for the app's server: sign-in (/api/app/login) and picture upload (/api/app/pad/camera/detect)."""
import email.parser, email.policy, json, os, secrets, sys, threading, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT, ACCOUNT, PASSWORD = int(sys.argv[1]), sys.argv[2], sys.argv[3]
DIR = sys.argv[4] if len(sys.argv) > 4 else "uploads"
tokens = set()
lock = threading.Lock()


def save_upload(content_type, body):
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    if not msg.is_multipart():
        raise ValueError("not multipart")
    with lock:  # uploads are numbered 1, 2, ... in DIR
        os.makedirs(DIR, exist_ok=True)
        n = 1 + max([int(d) for d in os.listdir(DIR) if d.isdigit()], default=0)
        folder = os.path.join(DIR, str(n))
        os.makedirs(folder)
    fields = {}
    for part in msg.iter_parts():
        name, filename = part.get_param("name", header="content-disposition"), part.get_filename()
        data = part.get_payload(decode=True) or b""
        if filename:
            with open(os.path.join(folder, os.path.basename(filename)), "wb") as f:
                f.write(data)
        elif name:
            fields[name] = data.decode("utf-8", "replace")
    with open(os.path.join(folder, "fields.json"), "w", encoding="utf-8") as f:
        json.dump(fields, f, indent=1, ensure_ascii=False)
    return folder


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):  # one line per request, on stdout
        print(f"{self.address_string()} {fmt % args}", flush=True)

    def reply(self, obj, status=200):
        data = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.path == "/api/app/login":
            form = urllib.parse.parse_qs(body.decode("utf-8", "replace"))
            if form.get("account", [""])[0] == ACCOUNT and form.get("password", [""])[0] == PASSWORD:
                token = secrets.token_hex(16)
                tokens.add(token)
                self.reply({"code": 100, "data": {"token": token}})
            else:
                self.reply({"code": 101, "msg": "wrong account or password"})
        elif self.path == "/api/app/pad/camera/detect":
            if self.headers.get("token") not in tokens:
                return self.reply({"code": 401, "msg": "bad token"})
            try:
                print("saved", save_upload(self.headers.get("Content-Type", ""), body), flush=True)
            except Exception as e:
                print("bad upload:", e, flush=True)
                return self.reply({"code": 400})
            self.reply({"code": 100})
        else:
            self.send_error(404)

    def do_GET(self):
        self.send_error(404)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print(f"server on http://127.0.0.1:{PORT}/", flush=True)
    server.serve_forever()
