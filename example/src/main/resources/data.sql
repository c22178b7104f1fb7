INSERT INTO payload_key (payload_key, iv_param) VALUES ('0123456789abcdef0123456789abcdef', 'fedcba9876543210');
